package rkr.mobiz.forthepeople;

import org.junit.Test;

/** The telephone directory's search and suggestions, and the action-bar search of each searchable table. */
public class SearchTest extends AppCase {

    @Test
    public void telephoneDirectorySearchSuggestionAndCall() {
        registered();
        open("Telephone Directory");
        d.submit("Hospital");
        shows("• Taluk Hospital Thekkumpuram | 9447012351 | 0466 2244350");
        lacks("Police Station");
        d.submit("Police");
        shows("• Police Station Thekkumpuram");
        lacks("Taluk Hospital");

        d.submit("Thekkumpuram");
        shows("Police Station Thekkumpuram", "Kerala Water Authority Sub Division");
        d.type("TD_SearchView", "Pol");
        shows("suggestion: Police Station Thekkumpuram - 9497980612");
        lacks("suggestion: Taluk Hospital");
        d.tap("Police Station Thekkumpuram - 9497980612");
        shows("• Police Station Thekkumpuram | 9497980612");
        lacks("Taluk Hospital", "Kerala Water Authority");

        d.tap("9497980612");
        happened("intent: android.intent.action.CALL tel:9497980612");
    }

    @Test
    public void actionBarSearchFindsRowsOfEachTable() {
        registered();
        open("Telephone Directory");
        d.submit("Thekkumpuram");
        d.tap("Search");
        d.submit("Police");
        on("HomeActivity", "Search");
        shows("• Police Station Thekkumpuram | 9497980612");
        lacks("Taluk Hospital");

        open("Know Your Rights");
        d.submit("rti");
        on("HomeActivity", "Search");
        shows("• Right to Information\n");
        lacks("Consumer Rights");
        d.tap("Right to Information");
        shows("Any citizen may ask the municipality for information");

        open("Our Services");
        d.submit("pension");
        on("HomeActivity", "Search");
        shows("• Old Age Pension\n");
        lacks("Birth Certificate");
        d.tap("Old Age Pension");
        on("HomeActivity", "Social Security Pensions");
        shows("Old Age Pension\n  Requirement\n  Application with proof of age");

        open("Forms");
        d.submit("building");
        on("HomeActivity", "Search");
        shows("Title : Building Permit Application");
        lacks("Birth Certificate Application", "Welfare Pension Application");
    }
}
