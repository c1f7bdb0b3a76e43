/*
 * Models a floating-point data type for a model item, with a nullable flag, a choice of single or
 * double precision, and optional minimum and maximum bounds. Bounds given as text are parsed, and
 * text that fails to parse is kept as a malformed representation so that validate can report it
 * later. Every setter that really changes a value goes through markChanged, which records the
 * property in a bit mask, tells the owner on the first change, and drops any earlier validation
 * result. validate fills both its own error list and the report, then sets the state to 0x03 or
 * 0x01, and setValidationState tells the owner when the state enters or leaves 0x03.
 */
package de.prineza.yas.db.im;

import de.prineza.yas.util.ComparisonUtil;

import java.util.Vector;

public class FloatType extends DataTypeImplBase {
    /**
     * Property ids start at 1, so id n maps to bit n-1 of m_changes and to index n-1 of
     * s_property_names; PROPERTY_MIN and PROPERTY_MAX bound the ids that isPropertyChanged
     * accepts.
     */
    public static final byte PROPERTY_MIN = 0x01;

    public static final byte PROPERTY_NULLABLE = PROPERTY_MIN;
    public static final byte PROPERTY_DOUBLE_PRECISION = 2;
    public static final byte PROPERTY_MIN_VALUE = 3;
    public static final byte PROPERTY_MAX_VALUE = 4;

    public static final byte PROPERTY_MAX = PROPERTY_MAX_VALUE;
    private static final String[] s_property_names = {"nullable", "double precision", "minimum value", "maximum value"};

    private boolean m_nullable = true;
    private boolean m_double_precision = false;
    /**
     * A null bound means no bound was set, and the getters then fall back to the limits of the
     * chosen precision.
     */
    private Double m_specified_min_value;
    private Double m_specified_max_value;
    /**
     * Holds the input text that failed to parse; while it is set, the matching specified value is
     * null and validate reports the bound as invalid.
     */
    private String m_malformed_min_value;
    private String m_malformed_max_value;
    private boolean m_alive = true;
    /**
     * Bit mask of changed properties; for example, changing precision (id 2) and then the maximum
     * (id 4) gives 0b1010, which is 10.
     */
    private byte m_changes = 0;
    /**
     * Set to 0x00 after any change or reset, and to 0x03 (valid) or 0x01 (invalid) by validate.
     */
    private byte m_validation_state = 0x00;
    private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();

    public FloatType() {
        super();
    }

    public FloatType(ModelItem owner) {
        super(owner);
    }

    /**
     * Each argument goes through its setter, so any value that differs from the field defaults
     * marks its property as changed, and the bounds are parsed as in setValueRange.
     */
    public FloatType(ModelItem owner, boolean nullable, boolean double_precision, String min_value, String max_value) {
        super(owner);
        setNullable(nullable);
        setDoublePrecision(double_precision);
        setValueRange(min_value, max_value);
    }

    @Override
    public ModelItem getPreviousModelItem(ModelItem child) {
        return this;
    }

    @Override
    public ModelItem getNextModelItem(ModelItem child) {
        if(m_owner == null)
            return null;

        return m_owner.getNextModelItem(this);
    }

    @Override
    public int getItemType() {
        return 0x04;
    }

    @Override
    public long getItemProfile() {
        return 0x0002;
    }

    @Override
    public String getLocalItemID() {
        return "float";
    }

    @Override
    public boolean isNullable() {
        return m_nullable;
    }

    @Override
    public void setNullable(boolean nullable) {
        if(m_nullable == nullable) {
            return;
        }

        m_nullable = nullable;
        markChanged(PROPERTY_NULLABLE);
    }

    public boolean isDoublePrecision() {
        return m_double_precision;
    }

    public void setDoublePrecision(boolean double_precision) {
        if(m_double_precision == double_precision) {
            return;
        }

        m_double_precision = double_precision;
        markChanged(PROPERTY_DOUBLE_PRECISION);
    }

    /**
     * Without a bound, a single-precision type gives -Float.MAX_VALUE widened to double; this is
     * the most negative finite value, not Float.MIN_VALUE, which is the smallest positive one.
     */
    public double getMinValue() {
        if(m_specified_min_value != null) {
            return m_specified_min_value;
        }
        return m_double_precision ? -Double.MAX_VALUE : -Float.MAX_VALUE;
    }

    public Double getSpecifiedMinValue() {
        return m_specified_min_value;
    }

    /**
     * Malformed text wins, so rejected input is shown back exactly as it was typed; otherwise the
     * parsed value is shown in Double.toString form.
     */
    public String getSpecifiedMinValueRepresentation() {
        if(m_malformed_min_value != null)
            return m_malformed_min_value;
        if(m_specified_min_value != null)
            return m_specified_min_value.toString();
        return null;
    }

    /**
     * A differing value replaces the stored one and discards any malformed text before the change
     * is marked.
     */
    public void setSpecifiedMinValue(Double min_value) {
        if(ComparisonUtil.areEqual(m_specified_min_value, min_value))
            return;

        m_specified_min_value = min_value;
        m_malformed_min_value = null;
        markChanged(PROPERTY_MIN_VALUE);
    }

    /**
     * Null or empty input clears the bound; any other text is parsed by the Double constructor,
     * which also accepts forms such as "1e3" or "Infinity". On failure the bound is nulled and the
     * text is stored, but the change is marked only when the text differs from the stored
     * malformed text, so entering "abc" twice marks it once.
     */
    public void setMinValue(String min_value_representation) {
        if((min_value_representation == null) || (min_value_representation.isEmpty()))
            setSpecifiedMinValue(null);
        else {
            try {
                setSpecifiedMinValue(new Double(min_value_representation));
            }
            catch(Exception e) {
                m_specified_min_value = null;
                if(!min_value_representation.equals(m_malformed_min_value)) {
                    m_malformed_min_value = min_value_representation;
                    markChanged(PROPERTY_MIN_VALUE);
                }
            }
        }
    }

    public double getMaxValue() {
        if(m_specified_max_value != null)
            return m_specified_max_value;
        return m_double_precision ? Double.MAX_VALUE : Float.MAX_VALUE;
    }

    public Double getSpecifiedMaxValue() {
        return m_specified_max_value;
    }

    public String getSpecifiedMaxValueRepresentation() {
        if(m_malformed_max_value != null)
            return m_malformed_max_value;
        if(m_specified_max_value != null)
            return m_specified_max_value.toString();
        return null;
    }

    public void setSpecifiedMaxValue(Double max_value) {
        if(ComparisonUtil.areEqual(m_specified_max_value, max_value))
            return;

        m_specified_max_value = max_value;
        m_malformed_max_value = null;
        markChanged(PROPERTY_MAX_VALUE);
    }

    /**
     * Works like setMinValue, but for the upper bound.
     */
    public void setMaxValue(String max_value_representation) {
        if((max_value_representation == null) || (max_value_representation.isEmpty()))
            setSpecifiedMaxValue(null);
        else {
            try {
                setSpecifiedMaxValue(new Double(max_value_representation));
            }
            catch(Exception e) {
                m_specified_max_value = null;
                if(!max_value_representation.equals(m_malformed_max_value)) {
                    m_malformed_max_value = max_value_representation;
                    markChanged(PROPERTY_MAX_VALUE);
                }
            }
        }
    }

    /**
     * The minimum is set before the maximum, and each marks its own property; nothing here checks
     * that min is at most max, because validate reports that.
     */
    public void setSpecifiedValueRange(Double min_value, Double max_value) {
        setSpecifiedMinValue(min_value);
        setSpecifiedMaxValue(max_value);
    }

    public void setValueRange(String min_value_representation, String max_value_representation) {
        setMinValue(min_value_representation);
        setMaxValue(max_value_representation);
    }

    @Override
    public boolean equals(DataType type) {
        DataType effective_type = UtilityFunctions.getEffectiveType(type);

        if(effective_type == null)
            return false;
        if(this == effective_type)
            return true;
        if(effective_type.getItemType() != 0x04)
            return false;

        FloatType float_type = (FloatType)effective_type;

        if(float_type.m_nullable != m_nullable)
            return false;
        if(float_type.m_double_precision != m_double_precision)
            return false;
        if(!ComparisonUtil.areEqual(float_type.m_specified_min_value, m_specified_min_value))
            return false;
        if(!ComparisonUtil.areEqual(float_type.m_specified_max_value, m_specified_max_value))
            return false;
        if(!ComparisonUtil.areEqual(getSpecifiedMinValueRepresentation(), float_type.getSpecifiedMinValueRepresentation()))
            return false;
        if(!ComparisonUtil.areEqual(getSpecifiedMaxValueRepresentation(), float_type.getSpecifiedMaxValueRepresentation()))
            return false;

        return true;
    }

    @Override
    public boolean isSubTypeOf(DataType base_type) {
        DataType effective_base_type = UtilityFunctions.getEffectiveType(base_type);

        if(effective_base_type == null)
            return false;
        if(this == effective_base_type)
            return true;
        if(effective_base_type.getItemType() != 0x04)
            return false;

        FloatType float_base_type = (FloatType)effective_base_type;

        if(!float_base_type.m_nullable && m_nullable)
            return false;
        if(!float_base_type.m_double_precision && m_double_precision)
            return false;
        if(float_base_type.getMinValue() > getMinValue())
            return false;
        if(float_base_type.getMaxValue() < getMaxValue())
            return false;

        return true;
    }

    @Override
    public boolean isAlive() {
        return m_alive;
    }

    @Override
    public void delete() {
        m_alive = false;
        m_owner = null;
        m_validation_errors.clear();
        m_validation_errors = null;
    }

    @Override
    public String getPropertyName(byte property_id) {
        // Property ids start at 1
        return s_property_names[property_id - 1];
    }

    @Override
    public void subItemChanged(ModelItem sub_item) {
        // No sub items.
    }

    /**
     * The owner hears of a change only when the mask goes from empty to non-empty, so several
     * changes before clearChangedState notify it once. Then a validated item flags the model as
     * modified and falls back to state 0x00, which notifies the owner again if the old state was
     * 0x03.
     */
    private void markChanged(byte property_id) {
        final short old_change_set = m_changes;

        // For PROPERTY_MAX_VALUE this sets bit 1 << 3, which is 8; the compound assignment narrows
        // the int back to byte.
        m_changes |= (1 << (property_id - 1));
        if((old_change_set == 0) && (m_changes != 0) && (m_owner != null))
            m_owner.subItemChanged(this);

        if(m_validation_state != 0) {
            getModel().setModifiedSinceLastValidation();
            setValidationState((byte)0x00);
        }
    }

    @Override
    public void clearChangedState() {
        m_changes = 0;
    }

    @Override
    public boolean isChanged(boolean recursive) {
        return m_changes != 0;
    }

    @Override
    public boolean isPropertyChanged(byte property_id) {
        if((property_id < PROPERTY_MIN) || (property_id > PROPERTY_MAX))
            return false;
        return (m_changes & (1 << (property_id - 1))) != 0;
    }

    @Override
    public Iterable<ValidationError> getValidationErrors() {
        return m_validation_errors;
    }

    @Override
    public byte getValidationState() {
        return m_validation_state;
    }

    @Override
    public void resetValidationState(boolean recursive) {
        if(m_validation_state != 0x00)
            setValidationState((byte)0x00);
        m_validation_errors.clear();
    }

    @Override
    public void validationStateChanged(ModelItem child_item) {
        // No children.
    }

    /**
     * The owner is notified for a move from 0x02 to 0x03, or for any move away from 0x03. A first
     * successful validate from 0x00 to 0x03 therefore sends nothing, while a later change from
     * 0x03 to 0x00 does.
     */
    private void setValidationState(byte new_validation_state) {
        final boolean notify = (((m_validation_state == 0x02) && (new_validation_state == 0x03)) ||
                                ((m_validation_state == 0x03) && (new_validation_state != 0x03)));

        m_validation_state = new_validation_state;
        if(notify && (m_owner != null))
            m_owner.validationStateChanged(this);
    }

    @Override
    public boolean validate(ValidationReport report) {
        boolean is_valid = true;

        m_validation_errors.clear();

        if(m_malformed_min_value != null) {
            ValidationError err = new ValidationError(this, 20, "Minimum integer value is invalid: " + m_malformed_min_value, PROPERTY_MIN_VALUE);
            m_validation_errors.add(err);
            report.addEntry(err);
            is_valid = false;
        }
        if(m_malformed_max_value != null) {
            ValidationError err = new ValidationError(this, 21, "Maximum integer value is invalid: " + m_malformed_max_value, PROPERTY_MAX_VALUE);
            m_validation_errors.add(err);
            report.addEntry(err);
            is_valid = false;
        }

        // The limits depend on precision; a single-precision minimum of 1e39 is above
        // Float.MAX_VALUE and gives error 22, and a parsed "-Infinity" lies below either negative
        // limit.
        if((m_specified_min_value != null) && ((m_specified_min_value < (m_double_precision ? -Double.MAX_VALUE : -Float.MAX_VALUE)) || (m_specified_min_value > (m_double_precision ? Double.MAX_VALUE : Float.MAX_VALUE)))) {
            ValidationError err = new ValidationError(this, 22, "Minimal value " + m_specified_min_value + " out of range of " + (m_double_precision ? "double" : "single") + " precision float type [" + (m_double_precision ? -Double.MAX_VALUE : -Float.MAX_VALUE) + " ... " + (m_double_precision ? Double.MAX_VALUE : Float.MAX_VALUE) + "]", PROPERTY_MIN_VALUE);
            m_validation_errors.add(err);
            report.addEntry(err);
            is_valid = false;
        }
        if((m_specified_max_value != null) && ((m_specified_max_value < (m_double_precision ? -Double.MAX_VALUE : -Float.MAX_VALUE)) || (m_specified_max_value > (m_double_precision ? Double.MAX_VALUE : Float.MAX_VALUE)))) {
            ValidationError err = new ValidationError(this, 22, "Maximal value " + m_specified_max_value + " out of range of " + (m_double_precision ? "double" : "single") + " precision float type [" + (m_double_precision ? -Double.MAX_VALUE : -Float.MAX_VALUE) + " ... " + (m_double_precision ? Double.MAX_VALUE : Float.MAX_VALUE) + "]", PROPERTY_MAX_VALUE);
            m_validation_errors.add(err);
            report.addEntry(err);
            is_valid = false;
        }

        // The comparison unboxes both bounds, which is safe because both were checked for null
        // just before; the error is tagged with both properties.
        if((m_specified_min_value != null) && (m_specified_max_value != null) && (m_specified_min_value > m_specified_max_value)) {
            ValidationError err = new ValidationError(this, 24, "Minimal value " + m_specified_min_value.doubleValue() + " greater than maximal value " + m_specified_max_value.doubleValue(), PROPERTY_MIN_VALUE);
            err.addPropertyID(PROPERTY_MAX_VALUE);
            m_validation_errors.add(err);
            report.addEntry(err);
            is_valid = false;
        }

        setValidationState(is_valid ? (byte)0x03 : (byte)0x01);

        if(is_valid)
            report.addEntry(this, 0, null);
        return is_valid;
    }

    @Override
    public int getErrorCount(boolean recursive) {
        return m_validation_errors.size();
    }

    @Override
    public void collectModelFeatures(InformationModelFeatureSet features) {
        features.add("floatType");

        if(m_nullable)
            features.add("floatType.nullable");
        if(m_double_precision)
            features.add("floatType.doublePrecision");
        if(m_specified_min_value != null)
            features.add("floatType.minValue");
        if(m_specified_max_value != null)
            features.add("floatType.maxValue");

        if(m_owner != null) {
            String owner_stub = null;

            switch(m_owner.getItemType()) {
            case 0x21: owner_stub = "arrayType.of"; break;
            case 0x24: owner_stub = "listType.of"; break;
            case 0x25: owner_stub = "setType.of"; break;
            case 0x26: {
                // The cast relies on 0x26 identifying a MapType; if this item is neither the key
                // type nor the value type, owner_stub stays null and no owner feature is added.
                if(((MapType)m_owner).getKeyType() == this)
                    owner_stub = "mapType.keyOf";
                else if(((MapType)m_owner).getValueType() == this)
                    owner_stub = "mapType.valueOf";
                break;
                }
            case 0x31: owner_stub = "attribute.of"; break;
            default: owner_stub = "[" + m_owner.getFullItemID() + "]";
            }

            if(owner_stub != null) {
                features.add(owner_stub + "." + "floatType");
            }
        }
        else {
            features.add("[].of.floatType");
        }
    }

    @Override
    public byte executeVisitor(ModelItemVisitor visitor) {
        // Only a visitor result of 2 is passed up, and any other result becomes 0.
        final byte visitor_result = visitor.execute(this);
        if(visitor_result == 2)
            return visitor_result;
        return 0;
    }

    @Override
    public String toString() {
        // Brackets are written only for non-nullable types, and then "not_null," always comes
        // first, so the trailing-comma trim always has a comma to remove. For example, a
        // non-nullable double type with minimum 0.0 builds "double[not_null,minval=0.0," and ends
        // as "double[not_null,minval=0.0]". Bounds of nullable types are not shown.
        String result = m_double_precision ? "double" : "float";

        if(!m_nullable) {
            result += "[";

            if(!m_nullable)
                result += "not_null,";
            if(m_specified_min_value != null)
                result += "minval=" + m_specified_min_value.doubleValue() + ",";
            if(m_specified_max_value != null)
                result += "maxval=" + m_specified_max_value.doubleValue() + ",";

            result = result.substring(0, result.length() - 1);
            result += "]";
        }

        return result;
    }
}
