model Demo {
    integer_generator [startval=100, valincr=1, persistence=explicit] Numbers;
    enum Mood { HAPPY, SAD };
    class Person {
        attribute name string;
        attribute age int;
        attribute [generator=Numbers] number int;
        attribute mood Mood;
        attribute tags set<string>;
        attribute scores map<string, int>;
        attribute friends list<reference<Person>>;
        attribute known set<reference<Person>>;
        attribute best_friend reference<Person>;
        attribute home composition<Address>;
    }
    part_class Address {
        attribute street string;
    }
}
