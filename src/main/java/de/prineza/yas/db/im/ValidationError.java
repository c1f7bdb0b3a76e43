package de.prineza.yas.db.im;

import java.util.HashSet;
import java.util.Set;

    /**
     * Instances of this class carry information about errors related to some 
     * model item that refer to specific properties of the model item.
     */
    public class ValidationError
    {
        /**
         * The model item may be null. Previous/next navigation accounts for a null item, but
         * toString() does not.
         */
        private ModelItem m_model_item;
        private Object m_nested_object;
        private int m_error_code;
        private String m_error_message;
        /**
         * The property IDs form a set, so adding the same ID twice records it only once, and
         * iteration order is not defined.
         */
        private Set<Byte> m_property_ids = new HashSet<Byte>();

        /**
         * -1 means no textual position has been set. Both values keep -1 until setPosition is
         * called.
         */
        private int m_lineno = -1;
        private int m_columnno = -1;
        
        public ValidationError(ModelItem model_item, int error_code, 
                String error_message)
        {
            m_model_item = model_item;
            m_error_code = error_code;
            m_error_message = error_message;
        }
        
        public ValidationError(ModelItem model_item,  int error_code, 
                String error_message, byte property_id)
        {
            m_model_item = model_item;
            m_error_code = error_code;
            m_error_message = error_message;
            m_property_ids.add(property_id);
        }

        public ValidationError(ModelItem model_item, Object nested_object, 
                int error_code, String error_message, byte property_id)
        {
            m_model_item = model_item;
            m_nested_object = nested_object;
            m_error_code = error_code;
            m_error_message = error_message;
            m_property_ids.add(property_id);
        }
        
        
        /**
         * Sets the textual position of the error.
         */
        public void setPosition(int lineno, int columnno)
        {
            m_lineno = lineno;
            m_columnno = columnno;
        }
        
        /**
         * @return the line number in a textual model representation
         * where the error occurs. This requires that the error was set
         * with a proper position by the model creation or manipulation
         * routine that tracks the error.
         */
        public int getLineNumber()
        {
            return m_lineno;
        }
        
        /**
         * @return the column number in a textual model representation
         * where the error occurs. This requires that the error was set
         * with a proper position by the model creation or manipulation
         * routine that tracks the error.
         */
        public int getColumnNumber()
        {
            return m_columnno;
        }
        
        
        /**
         * This and addPropertyID are two names for the same operation and record the ID in the
         * same set.
         */
        public void addFaultyPropertyID(byte property_id)
        {
            addPropertyID(property_id);
        }

        public void addPropertyID(byte property_id)
        {
            m_property_ids.add(property_id);
        }
        
        
        public ModelItem getModelItem()
        {
            return m_model_item;
        }
        
        public Object getNestedObject()
        {
            return m_nested_object;
        }
        
        public int getErrorCode()
        {
            return m_error_code;
        }
        
        public String getErrorMessage()
        {
            return m_error_message;
        }
        
        
        public Iterable<Byte> getFaultyPropertyIDs()
        {
            return getPropertyIDs();
        }

        public Iterable<Byte> getPropertyIDs()
        {
            // The live internal set is returned, so a caller that casts the result back to a Set
            // can change this error's property IDs.
            return m_property_ids;
        }
        
        public boolean isReferringToProperty(byte property_id)
        {
            return m_property_ids.contains(property_id);
        }
        
        
        public ValidationError getPreviousValidationError()
        {
            // Navigation goes through the owning model item, which holds the ordering of its
            // errors. An error without an item has no neighbours.
            if(m_model_item != null)
                return m_model_item.getPreviousValidationError(this);
            else
                return null;
        }

        public ValidationError getNextValidationError()
        {
            if(m_model_item != null)
                return m_model_item.getNextValidationError(this);
            else
                return null;
        }
        
        
        /**
         * @return A string representation of this object for debugging.
         */
        @Override
        public String toString()
        {
            // m_model_item is dereferenced without a null check, so this call throws for an error
            // built with a null item.
            String result = 
                "ValidationError["+m_model_item.getFullItemID()+
                ","+m_error_code+"]";
            
            return result;
        }

    }
