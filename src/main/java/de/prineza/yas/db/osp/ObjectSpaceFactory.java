/*
 * Creates object spaces and translates object identification schemes between their integer codes
 * and their string identifiers. Both creation methods return a new ObjectSpaceImpl on every call.
 * The shared factory instance from getFactory carries no state, since every method is static. The
 * two conversion methods are inverses for the five defined schemes: for example, "COMMON_NAME"
 * maps to 3 and 3 maps back to "COMMON_NAME".
 */
package de.prineza.yas.db.osp;

/**
 * Public factory for object spaces.
 */
public class ObjectSpaceFactory {
	/**
	 * Built eagerly when the class loads; since all creation and conversion methods are static,
	 * callers can also use them without this instance.
	 */
	private static final ObjectSpaceFactory m_singleton = new ObjectSpaceFactory();
	public static ObjectSpaceFactory getFactory() { return m_singleton; }

	/**
	 * Create a new ObjectSpace instance.
	 * @param experimental_features_enabled Enable new features experimentaly implemented.
	 * @return new instance
	 */
	public static ObjectSpace createObjectSpace(boolean experimental_features_enabled) {
		return new ObjectSpaceImpl(experimental_features_enabled);
	}

	/**
	 * Create a new ObjectSpace instance.
	 * @param identification_scheme Object identification scheme to use (ObjectSpaceImpl.OID_SCHEME_*).
	 * @param experimental_features_enabled Enable new features experimentaly implemented.
	 * @return new instance
	 */
	public static ObjectSpace createObjectSpace(int identification_scheme, boolean experimental_features_enabled) {
		// A code outside 1 to 5 is not rejected here; the constructor ignores it and keeps its
		// default scheme, class name and ID.
		return new ObjectSpaceImpl(identification_scheme, experimental_features_enabled);
	}

	/**
	 * Unknown codes, including 0, fall through the switch and yield null.
	 */
	public static String convertObjectIdentificationSchemeCodeToIdentifier(int code) {
		switch(code) {
			case ObjectSpaceImpl.OID_SCHEME_UID:
				return ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_UID;
			case ObjectSpaceImpl.OID_SCHEME_CLASS_NAME_AND_ID:
				return ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_ID;
			case ObjectSpaceImpl.OID_SCHEME_COMMON_NAME:
				return ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_COMMON_NAME;
			case ObjectSpaceImpl.OID_SCHEME_CLASS_NAME_AND_COMMON_NAME:
				return ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_COMMON_NAME;
			case ObjectSpaceImpl.OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME:
				return ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME;
		}
		return null;
	}

	/**
	 * Matching is exact and case sensitive. Null and any unrecognized string both return 0, which
	 * is none of the defined scheme codes, so 0 means "no scheme".
	 */
	public static int convertObjectIdentificationSchemeIdentifierToCode(String identifier) {
		if(identifier == null) {
			return 0;
		}
		if(ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_UID.equals(identifier)) {
			return ObjectSpaceImpl.OID_SCHEME_UID;
		}
		if(ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_ID.equals(identifier)) {
			return ObjectSpaceImpl.OID_SCHEME_CLASS_NAME_AND_ID;
		}
		if(ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_COMMON_NAME.equals(identifier)) {
			return ObjectSpaceImpl.OID_SCHEME_COMMON_NAME;
		}
		if(ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_COMMON_NAME.equals(identifier)) {
			return ObjectSpaceImpl.OID_SCHEME_CLASS_NAME_AND_COMMON_NAME;
		}
		if(ObjectSpaceImpl.IDENTIFIER_OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME.equals(identifier)) {
			return ObjectSpaceImpl.OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME;
		}
		return 0;
	}
}
