/*
 * Builds each row of the match list: team names and scores, a live minute or kick-off time, badges
 * or stored kit images, an alternating background, and an expandable panel that lists the scorers.
 * getView fills the row, sets its click listeners and background, then calls showScoreDetails
 * without a click so that a match already expanded refills its scorer list. A tap on the middle
 * area calls showScoreDetails with a click. That call toggles Match.isExpanded, fills the inner
 * MatchDetailsAdapter and asks the ExpandingListView to animate. The expanded state is kept on
 * each Match rather than on the view, so it follows the item when rows are recycled.
 * setListViewReference has to be called before any tap on the middle area, since the click path
 * calls the stored list.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MatchesAdapter extends ArrayAdapter<Match>{
    Context context;
    boolean showScoreDetails;
    LinearLayout.LayoutParams lp;
    /**
     * Set by setListViewReference and used only on the click path to run the expand or collapse
     * animation.
     */
    ExpandingListView populatingListView;

    public MatchesAdapter(Context context, ArrayList<Match> matches){
        super(context, 0, matches);
        this.context = context;
        showScoreDetails = true;
    }

    /**
     * The cast throws ClassCastException unless the list is an ExpandingListView.
     */
    public void setListViewReference(ListView lv){
        this.populatingListView = (ExpandingListView)lv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_matches, parent, false);

        }
        // The steps run in this order so the scorer panel's visibility is set from the match
        // before showScoreDetails decides whether to refill and size the inner list.
        populateListItemElements(convertView, position);
        setTeamsListeners(convertView, position);
        setupCellsBackroundColor(position, convertView);

        // With false nothing is toggled; only an expanded match gets its scorer list rebuilt and
        // resized.
        showScoreDetails(getItem(position), convertView, false);

        // Return the completed view to render on screen
        return convertView;
    }

    private void populateListItemElements(View convertView, int position){
        Match match = getItem(position);

        ExpandingLayout expandingLayout = (ExpandingLayout) convertView.findViewById(R.id.expanding_layout);
        // The layout takes its expanded height from the match, and the match is registered to
        // receive later size changes.
        expandingLayout.setExpandedHeight(match.getExpandedHeight());
        expandingLayout.setSizeChangedListener(match);

        // Visibility follows the flag stored on the match, so a recycled view shows the state of
        // its current item.
        if(!match.isExpanded()){
            expandingLayout.setVisibility(View.GONE);
        } else {
            expandingLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout scoreLayout = convertView.findViewById(R.id.scoreLayout);
        LinearLayout hourLayout = convertView.findViewById(R.id.hourLayout);
        // These defaults show the score and hide the kick-off hour; the minute branches below
        // override them.
        hourLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.VISIBLE);

        // Lookup view for data population
        TextView homeTeamName = (TextView) convertView.findViewById(R.id.homeTeamName);
        ImageView homeTeamLogo = (ImageView) convertView.findViewById(R.id.homeTeamLogo);
        TextView awayTeamName = (TextView) convertView.findViewById(R.id.awayTeamName);
        ImageView awayTeamLogo = (ImageView) convertView.findViewById(R.id.awayTeamLogo);
        TextView homeTeamScore = (TextView) convertView.findViewById(R.id.homeTeamScore);
        TextView awayTeamScore = (TextView) convertView.findViewById(R.id.awayTeamScore);
        TextView matchDate = (TextView) convertView.findViewById(R.id.matchDate);
        TextView matchHour = (TextView) convertView.findViewById(R.id.matchHour);

        LinearLayout halfTimeLayout = (LinearLayout) convertView.findViewById(R.id.halfTimeLayout);
        TextView halfTimeView = (TextView) convertView.findViewById(R.id.halfTime);

        // Populate the data into the template view using the data object
        homeTeamName.setText(match.homeTeamName);
        homeTeamScore.setText(match.homeGoals);
        awayTeamName.setText(match.awayTeamName);
        awayTeamScore.setText(match.awayGoals);
        matchDate.setText(match.matchDate);
        matchDate.setTextColor(homeTeamName.getCurrentTextColor());
        matchHour.setTextColor(homeTeamName.getCurrentTextColor());
        String matchMinute;

        // The half-time label is reset on every bind because only the "HT" and live branches show
        // it.
        halfTimeLayout.setVisibility(View.INVISIBLE);
        halfTimeView.setText("HT");

        // The minute string picks the layout, ignoring case: "FT" is finished, "HT" is half time,
        // "NA" shows the kick-off hour with "-" scores, and "postp" shows that word. Any other
        // value is treated as a live minute, so "67" shows "67'" and LIVE.
        matchMinute = match.minute;
        matchHour.setText(matchMinute);
        // Any blink left on a recycled row is stopped before deciding whether this row should
        // blink.
        matchHour.clearAnimation();
        if(matchMinute.equalsIgnoreCase("FT")){
            // A finished match keeps the score visible and hides the minute text.
            matchHour.setVisibility(View.INVISIBLE);
        } else if(matchMinute.equalsIgnoreCase("HT")){
            halfTimeLayout.setVisibility(View.VISIBLE);
            matchDate.setText("LIVE");
            matchDate.setTextColor(context.getResources().getColor(R.color.live_text_color));
            halfTimeView.setTextColor(context.getResources().getColor(R.color.live_text_color));

            // During half time the minute text blinks and the date slot reads LIVE in the live
            // colour.
            setupTextAnimation(matchHour);
        } else if(matchMinute.equalsIgnoreCase("NA")){
            scoreLayout.setVisibility(View.INVISIBLE);
            hourLayout.setVisibility(View.VISIBLE);
            matchHour.setVisibility(View.VISIBLE);
            // For a match that has not started, the kick-off hour replaces "NA" in the hour slot.
            matchHour.setText(match.matchHour);
            homeTeamScore.setText("-");
            awayTeamScore.setText("-");
        } else if (matchMinute.equalsIgnoreCase("postp")){
            scoreLayout.setVisibility(View.INVISIBLE);
            hourLayout.setVisibility(View.VISIBLE);
            matchHour.setTextColor(context.getResources().getColor(R.color.not_live_score_color));
            matchHour.setVisibility(View.VISIBLE);
            matchHour.setText(matchMinute);
        } else {
            // A live match shows the minute with an apostrophe both in the half-time slot and in
            // the blinking hour text.
            halfTimeLayout.setVisibility(View.VISIBLE);
            halfTimeView.setText(matchMinute + "'");
            halfTimeView.setTextColor(context.getResources().getColor(R.color.live_text_color));

            matchDate.setText("LIVE");
            matchDate.setTextColor(context.getResources().getColor(R.color.live_text_color));
            matchHour.setText(matchMinute + "'");

            setupTextAnimation(matchHour);

            matchHour.setTextColor(context.getResources().getColor(R.color.not_live_score_color));
        }

        // WORLDCUP looks badges up as "a_" plus the team id. Other targets use the logo names
        // carried by the match, and with showLogos they may put stored kit images on top.
        if(Target.target == Targets.WORLDCUP) {
            int homeTeamLogoID = context.getResources().getIdentifier("a_" + match.homeTeamID, "drawable", context.getPackageName());
            int awayTeamLogoID = context.getResources().getIdentifier("a_" + match.awayTeamID, "drawable", context.getPackageName());

            homeTeamLogo.setImageResource(homeTeamLogoID);
            awayTeamLogo.setImageResource(awayTeamLogoID);
        } else {
            int homeRes = context.getResources().getIdentifier(match.homeTeamLogoName, "drawable", context.getPackageName());
            int awayRes = context.getResources().getIdentifier(match.awayTeamLogoName, "drawable", context.getPackageName());
            homeTeamLogo.setImageResource(homeRes);
            awayTeamLogo.setImageResource(awayRes);

            if(Common.showLogos){
                SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE);
                String homeTeamURL = sharedPreferences.getString("kit" + match.homeTeamID + "_h", "");
                String awayTeamURL = sharedPreferences.getString("kit" + match.awayTeamID + "_a", "");

                // If either side has a stored kit URL, each side shows its locally saved image or
                // is hidden while keeping its space. If neither side has one, the drawable badges
                // stay.
                if(homeTeamURL.length() > 0 || awayTeamURL.length() > 0){
                    if(LoadImage.isImageSavedLocally(homeTeamURL, context)){
                        homeTeamLogo.setVisibility(View.VISIBLE);
                        homeTeamLogo.setImageBitmap(LoadImage.loadFromLocalDirectoryForName(homeTeamURL, context));
                    } else {
                        homeTeamLogo.setVisibility(View.INVISIBLE);
                    }

                    if(LoadImage.isImageSavedLocally(awayTeamURL, context)){
                        awayTeamLogo.setVisibility(View.VISIBLE);
                        awayTeamLogo.setImageBitmap(LoadImage.loadFromLocalDirectoryForName(awayTeamURL, context));
                    } else {
                        awayTeamLogo.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }

    }

    /**
     * Each fade from transparent to opaque takes 200 ms and then runs in reverse, repeating
     * without end, so one full blink lasts about 400 ms after the 20 ms offset.
     */
    private void setupTextAnimation(TextView matchHour){
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        matchHour.startAnimation(animation);
    }

    /**
     * The listeners are set again on every bind, and each captures this position and view, so a
     * recycled row acts for its current item.
     */
    private void setTeamsListeners(View convertView, int position){
        LinearLayout homeTeamLayout = (LinearLayout) convertView.findViewById(R.id.homeTeamLayout);
        RelativeLayout awayTeamLayout = (RelativeLayout) convertView.findViewById(R.id.awayTeamLayout);
        LinearLayout middleView = (LinearLayout) convertView.findViewById(R.id.middleView);
        // Taps on the team areas open team details except under WORLDCUP. Every handler casts the
        // context to StartActivity, so this adapter has to be created with that activity.
        if(Target.target != Targets.WORLDCUP) {
            homeTeamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 0 selects the home team; after starting the activity the full-screen ad view
                    // is requested.
                    startTeamActivity(getItem(position), 0);
                    ((StartActivity) context).showFullScreenAdView();
                }
            });
            awayTeamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTeamActivity(getItem(position), 1);
                    ((StartActivity) context).showFullScreenAdView();
                }
            });
        }

        // A tap in the middle toggles the scorer panel of this row's match.
        middleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScoreDetails(getItem(position), convertView, true);
                ((StartActivity) context).showFullScreenAdView();
            }
        });
    }

    /**
     * isHome equal to 0 selects the home team; any other value selects the away team. The request
     * code is sent both as an extra and as the result code, so TeamActivity can read it.
     */
    private void startTeamActivity(Match match, int isHome){
        Intent startTeamInfo = new Intent( context, TeamActivity.class );

        startTeamInfo.putExtra( "teamID", isHome == 0 ? match.homeTeamID : match.awayTeamID);
        startTeamInfo.putExtra( "teamName", isHome == 0 ? match.homeTeamName : match.awayTeamName);
        startTeamInfo.putExtra( "requestCode", IntentRequestCodes.MATCHES_TEAM_DETAILS.getRequestCode());

        ((StartActivity) context).startActivityForResult( startTeamInfo, IntentRequestCodes.MATCHES_TEAM_DETAILS.getRequestCode() );
    }

    /**
     * Without a click this only refreshes an expanded match's scorer list. With a click it also
     * flips the expanded flag, resizes the inner list and starts the outer list's animation.
     */
    private void showScoreDetails(Match match, View convertView, boolean encouteredClick){
        ListView scoreDetailsList = (ListView)convertView.findViewById(R.id.scoreDetailsList);

        // Maps both team ids to names for the scorer rows; if both ids are equal, the away name
        // replaces the home name.
        Map<String, String> teamNames = new HashMap<String, String>();
        teamNames.put(match.homeTeamID, match.homeTeamName);
        teamNames.put(match.awayTeamID, match.awayTeamName);


        // The inner list's adapter stays on the row view between binds and is refilled instead of
        // replaced.
        MatchDetailsAdapter adapter = (MatchDetailsAdapter)scoreDetailsList.getAdapter();
        if(encouteredClick){
            // Opening refills the list before setting the flag; closing only clears the flag and
            // leaves the old rows in place for the collapse.
            boolean currentlyExpanded = match.isExpanded;
            if(!currentlyExpanded){
                if(adapter == null){
                    // The match-based constructor keeps the match, so the scorer rows can use home
                    // or away kit images.
                    adapter = new MatchDetailsAdapter(context, match);
                    scoreDetailsList.setAdapter(adapter);
                } else {
                    adapter.clear();
                    adapter.addAll(MatchDetails.fromJSON(match.scorersJSONArray));
                }
                match.isExpanded = true;

            } else {
                match.isExpanded = false;
            }

        } else {
            if(match.isExpanded){
                if(adapter == null){
                    // On a plain rebind the list constructor is used, so rows created here have no
                    // match and skip the kit-image lookup.
                    adapter = new MatchDetailsAdapter(context, MatchDetails.fromJSON(match.scorersJSONArray));
                    scoreDetailsList.setAdapter(adapter);
                } else {
                    adapter.clear();
                    adapter.addAll(MatchDetails.fromJSON(match.scorersJSONArray));
                }
            }
        }

        // Team names are set on every pass, whichever branch created or refilled the adapter.
        if(adapter != null)
            adapter.setTeamNames(teamNames);

        // The inner list is given a height that fits all of its rows only while the match is
        // expanded; the click flag is passed along as well.
        if(match.isExpanded){
            Utility.setListViewHeightBasedOnChildren(scoreDetailsList, encouteredClick, context);
        }
        if(encouteredClick){
            // Runs after the flag has changed, so the outer list animates toward the new state.
            populatingListView.simulateItemClick(convertView, match);
        }
    }

    /**
     * Position parity picks the colour: rows 0, 2 and 4 get the even colour and rows 1 and 3 the
     * odd colour.
     */
    private void setupCellsBackroundColor(int position, View convertView){
        RelativeLayout matchesItemLayout = (RelativeLayout) convertView.findViewById(R.id.matchesItemLayout);
        if(position % 2 == 0){
            matchesItemLayout.setBackgroundColor(context.getResources().getColor(R.color.even_cell_color));
        } else {
            matchesItemLayout.setBackgroundColor(context.getResources().getColor(R.color.odd_cell_color));
        }
    }

}
