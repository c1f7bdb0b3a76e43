// Constructs of the model format, with edge cases.
//  @not an attribute
// Tab	and "quotes"
// @author A "quoted" author
// @version 2
model "Constructs Model" {
    // @status Prototype
    // @available_since_version 1.0
    // @deprecated_since_version 2
    integer_generator [startval=-5, valincr=2, persistence=implicit] Counter;
    // @deprecated_since_version 3
    date_string_generator DateGen;

    enum [not_null] Empty { };
    enum Odd { "first value" = "x1", SECOND = -7 // doc of second
      , THIRD };
    typedef Big int64[minval="-9223372036854775808", maxval=9223372036854775807];
    typedef Huge double[minval="1e300", maxval="NaN"];
    typedef Broken "no such type[";

    // @status Testing
    // @available_since_version 1.0
    // @displayed_name Any "thing"
    abstract class "Odd Name" {
        // @status Prototype
        // @deprecated_since_version 3
        attribute [readonly, transient, generator=Counter] id uint64;
    }

    // A part.
    abstract part_class Part extends "Odd Name" {
        attribute text string[multiline, maxlines=3, maxcolumns="wide"];
        attribute pattern string[base=us_ascii, minlen=2, format="a\"b\\c\n\t"];
        attribute sel string_selection[base=windows_1252, minlen=1, maxlen=9, format="[A-Z]+", accept_new_value_without_asking] { "A", "B\"" };
        attribute initial int32 = "not a number";
        attribute negative int16 = -12;
        attribute nested map<list[minsize=1, maxsize="many"]<set<reference<Part>>>, map<, boolean>>;
        attribute empty list<>;
        attribute flag boolean;
        attribute [save_only] single float[not_null, minval=-0.5, maxval=2.0];
    }

    link_class Link {
        attribute weight double;
    }

    class Holder adopts "Odd Name" {
        string_selection Choices { };
        attribute part composition[not_null]<Part>;
        attribute linked reference[not_null]<Holder, Link>;
        attribute odd Odd;
        attribute typed "list<string>";
        attribute untyped "";
    }
}
