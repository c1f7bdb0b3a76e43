// The CrunchBase data that the CrunchBase HTTP loader fills: persons, companies, financial
// organizations and products, with the parts the loader creates for them.
model CrunchBase {
    // What companies and financial organizations have in common.
    abstract class Organisation {
        attribute ID string;
        attribute __URL string;
        attribute Name string;
        attribute CrunchBase_URL string;
        attribute Homepage_URL string;
        attribute Blog_URL string;
        attribute Blog_Feed_URL string;
        attribute Twitter_Benutzername string;
        attribute Telefonnummer string;
        attribute Beschreibung string[multiline];
        attribute EmailAdresse string;
        attribute Beschaeftigtenzahl int64;
        attribute TagListe string;
        attribute AliasListe string;
        attribute angelegt_am string;
        attribute aktualisiert_am string;
        attribute Uebersicht string[multiline];
        attribute Gruendungsdatum string;
        attribute Bueros list<composition<::Buero>>;
        attribute Mitarbeiter list<composition<::Mitarbeiter>>;
        attribute Investments list<composition<::Investment>>;
    }

    class Unternehmen extends Organisation {
        attribute Liquidations_URL string;
        attribute Liquidationsdatum string;
        attribute EingeworbenesKapitalGesamt string;
        attribute Produkte list<composition<::Produktverweis>>;
        attribute Wettbewerber list<composition<::Wettbewerber>>;
        attribute Finanzierungsrunden list<composition<::Finanzierungsrunde>>;
        attribute Uebernahmen list<composition<::Uebernahme>>;
        attribute Aufkaeufer composition<::Aufkaeufer>;
        attribute Boersengang composition<::Boersengang>;
    }

    class Finanzorganisation extends Organisation {
    }

    class Person {
        attribute ID string;
        attribute __URL string;
        attribute Vorname string;
        attribute Nachname string;
        attribute CrunchBase_URL string;
        attribute Homepage_URL string;
        attribute Geburtsort string;
        attribute Geburtsdatum string;
        attribute Twitter_Benutzername string;
        attribute Blog_URL string;
        attribute Blog_Feed_URL string;
        attribute Zugehoerigkeit string;
        attribute TagListe string;
        attribute AliasListe string;
        attribute Uebersicht string[multiline];
        attribute angelegt_am string;
        attribute aktualisiert_am string;
        attribute AkademischeGrade list<composition<::AkademischerGrad>>;
        attribute Positionen list<composition<::Position>>;
        attribute Investments list<composition<::Investment>>;
        attribute WebPraesenzen list<composition<::WebPraesenz>>;
    }

    class Produkt {
        attribute ID string;
        attribute __URL string;
        attribute Name string;
        attribute CrunchBase_URL string;
        attribute Homepage_URL string;
        attribute Blog_URL string;
        attribute Blog_Feed_URL string;
        attribute Twitter_Benutzername string;
        attribute Entwicklungsstufe string;
        attribute TagListe string;
        attribute AliasListe string;
        attribute Ankuendigungs_URL string;
        attribute Ankuendigungsdatum string;
        attribute Abkuendigungs_URL string;
        attribute Abkuendigungsdatum string;
        attribute angelegt_am string;
        attribute aktualisiert_am string;
        attribute Uebersicht string[multiline];
        attribute Hersteller composition<::Hersteller>;
    }

    part_class AkademischerGrad {
        attribute Typ string;
        attribute Fachgebiet string;
        attribute Institution string;
        attribute Abschlussdatum string;
    }

    part_class WebPraesenz {
        attribute ExterneURL string;
        attribute Titel string;
    }

    // A person's position in a company or financial organization.
    part_class Position {
        attribute andauernd boolean;
        attribute Titel string;
        attribute Firmenname string;
        attribute FirmenID string;
        attribute Firmentyp string;
        attribute Firma reference<::Organisation>;
    }

    // A funding round a person or organization invested in.
    part_class Investment {
        attribute Rundenkennung string;
        attribute Quell_URL string;
        attribute Quell_Beschreibung string;
        attribute eingeworbener_Betrag double;
        attribute eingeworbene_Waehrung string;
        attribute Finanzierungsdatum string;
        attribute Unternehmensname string;
        attribute Unternehmens_ID string;
        attribute Unternehmen reference<::Unternehmen>;
    }

    part_class Buero {
        attribute Beschreibung string;
        attribute Adresse_1 string;
        attribute Adresse_2 string;
        attribute Postleitzahl string;
        attribute Ort string;
        attribute Bundesland string;
        attribute Land string;
        attribute Breitengrad double;
        attribute Laengengrad double;
    }

    // A person working for an organization.
    part_class Mitarbeiter {
        attribute andauernd boolean;
        attribute Titel string;
        attribute Vorname string;
        attribute Nachname string;
        attribute ID string;
        attribute Person reference<::Person>;
    }

    part_class Finanzierungsrunde {
        attribute Rundenkennung string;
        attribute Quell_URL string;
        attribute Quell_Beschreibung string;
        attribute eingeworbener_Betrag double;
        attribute eingeworbene_Waehrung string;
        attribute Finanzierungsdatum string;
        attribute Unternehmensinvestoren list<composition<::Unternehmensinvestor>>;
        attribute Finanzinvestoren list<composition<::Finanzinvestor>>;
        attribute Privatinvestoren list<composition<::Privatinvestor>>;
    }

    part_class Unternehmensinvestor {
        attribute Name string;
        attribute ID string;
        attribute Unternehmen reference<::Unternehmen>;
    }

    part_class Finanzinvestor {
        attribute Name string;
        attribute ID string;
        attribute Finanzorganisation reference<::Finanzorganisation>;
    }

    part_class Privatinvestor {
        attribute Vorname string;
        attribute Nachname string;
        attribute ID string;
        attribute Person reference<::Person>;
    }

    part_class Produktverweis {
        attribute Name string;
        attribute ID string;
        attribute Produkt reference<::Produkt>;
    }

    part_class Wettbewerber {
        attribute Name string;
        attribute ID string;
        attribute Unternehmen reference<::Unternehmen>;
    }

    part_class Boersengang {
        attribute Bewertung double;
        attribute Waehrung string;
        attribute Datum string;
        attribute Aktiensymbol string;
    }

    // A company this company took over.
    part_class Uebernahme {
        attribute Preis double;
        attribute Waehrung string;
        attribute Art string;
        attribute Quell_URL string;
        attribute Quell_Beschreibung string;
        attribute Uebernahmedatum string;
        attribute Unternehmensname string;
        attribute Unternehmens_ID string;
        attribute Unternehmen reference<::Unternehmen>;
    }

    // The company that took this company over.
    part_class Aufkaeufer {
        attribute Preis double;
        attribute Waehrung string;
        attribute Art string;
        attribute Quell_URL string;
        attribute Quell_Beschreibung string;
        attribute Aufkaufdatum string;
        attribute Aufkaeufername string;
        attribute Aufkaeufer_ID string;
        attribute Aufkaeufer reference<::Unternehmen>;
    }

    part_class Hersteller {
        attribute Name string;
        attribute ID string;
        attribute Unternehmen reference<::Unternehmen>;
    }
}
