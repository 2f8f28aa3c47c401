package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTest {

    @Test
    public void startShowsRoundsScreensAndMatches() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        TabLayout screens = (TabLayout) activity.findViewById(R.id.screensTabLayout);
        assertEquals(3, screens.getTabCount());
        assertEquals("Matches", screens.getTabAt(screens.getSelectedTabPosition()).getText().toString());
        assertTrue(activity.findViewById(R.id.roundsTabLayout) instanceof RoundTabLayout);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Common.MATCHES_FRAGMENT_TAG) instanceof MatchesFragment);
    }
}
