model Broken {
    class Person extends Nobody {
        attribute name string;
        attribute friend reference<Stranger>;
    }
}
