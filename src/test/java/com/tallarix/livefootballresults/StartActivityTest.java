/*
 * Checks the state StartActivity reaches right after startApp. That covers the action bar title
 * and subtitle, the round and screen tabs, the Matches fragment, and the values Common holds
 * afterwards: logos, ad unit ids and qualification colours.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class StartActivityTest extends AppTest {

    @Test
    public void startShowsLeagueRoundsAndScreens() throws Exception {
        StartActivity activity = startApp();

        assertEquals("Liga MX", activity.getSupportActionBar().getTitle());
        assertEquals("2026/2027", activity.getSupportActionBar().getSubtitle());
        RoundTabLayout rounds = (RoundTabLayout) activity.findViewById(R.id.roundsTabLayout);
        assertEquals(3, rounds.getTabCount());
        // Three round tabs, with the middle one, position 1, selected.
        assertEquals(1, rounds.getSelectedTabPosition());
        TabLayout screens = (TabLayout) activity.findViewById(R.id.screensTabLayout);
        assertEquals(3, screens.getTabCount());
        assertEquals("Matches", screens.getTabAt(screens.getSelectedTabPosition()).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Common.MATCHES_FRAGMENT_TAG) instanceof MatchesFragment);

        assertTrue(Common.showLogos);
        assertEquals("ca-app-pub-3940256099942544/6300978111", Common.bannerID);
        assertEquals("ca-app-pub-3940256099942544/1033173712", Common.interstitialID);
        // Positions 1 and 2 map to uclq and position 3 has no entry.
        assertEquals("uclq", Common.qualificationColors.get("1"));
        assertEquals("uclq", Common.qualificationColors.get("2"));
        assertEquals(null, Common.qualificationColors.get("3"));
    }
}
