/*
 * Produces string values holding the current date and time, formatted with the pattern from the
 * model generator it was built from. The constructor registers this generator with the schema as
 * the runtime counterpart of that model generator.
 */
package de.prineza.yas.db.osp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date string value generator is used to generate string values from current system date.
 * The format used is the date format of the corresponding model value generator.
 */
public class DateStringValueGenerator extends AbstractValueGenerator {
    private de.prineza.yas.db.im.DateStringValueGenerator m_model_value_generator = null;
    private DateFormat m_date_format = null;

    public DateStringValueGenerator(SchemaItem p_parent, de.prineza.yas.db.im.DateStringValueGenerator p_model_value_generator) {
        super(p_parent, p_model_value_generator);
        m_model_value_generator = p_model_value_generator;
        try {
            // SimpleDateFormat rejects an invalid pattern with an IllegalArgumentException, which
            // is printed here; the format then stays null, but construction still completes and
            // the generator is still registered.
            m_date_format = new SimpleDateFormat(m_model_value_generator.getDateFormat());
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        getSchema().addCorrespondingItems(p_model_value_generator, this);
    }

    public de.prineza.yas.db.im.DateStringValueGenerator getModelValueGenerator() {
        return m_model_value_generator;
    }

    public int getItemType() {
        return 8;
    }

    public int getValueType() {
        // Code 6 is the string value type, which matches the StringValue returned by
        // generateValue.
        return 6;
    }

    public Value generateValue() {
        // A new Date is formatted on each call, so successive values follow the clock.
        return new StringValue(m_date_format.format(new Date()));
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("DateStringValueGenerator[");
        buffer.append(getFullName());
        buffer.append(']');
        return buffer.toString();
    }
}
