/*
 * Downloads each URL in a list of requests, parses the body as a JSON array or, failing that, a
 * JSON object, and routes the result by its tag. Arrays are first stored in static tables on
 * Common by populateJSONWithTag, then handed to the fragment found by the tag or to the current
 * activity, while an object carries league details for StartActivity. The download and parse for
 * one entry finish before the next entry starts, and the UI work for each is posted to the UI
 * thread in that same order. That order matters because some tags read tables stored by earlier
 * ones: "Table" reads the matches, and the StartActivity "Scorers" step reads the table.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONThread implements Runnable{

   /**
    * Processed in list order; each map is built by request() with the keys "url" and
    * "fragmentTag".
    */
   List<Map<String, String>> threadData;
   /**
    * Receives the UI callbacks; depending on the tag it is cast to StartActivity, PlayerActivity
    * or TeamActivity, so it must be of the matching type.
    */
   FragmentActivity activity;
    
   JSONThread(){
        this(null, null );
    }
    
    JSONThread(FragmentActivity activity, List<Map<String, String> > threadData){
        this.activity = activity;
        this.threadData = threadData;
    }
    
    /**
     * Thirty-two team ids read by position when the World Cup table is grouped: indexes 0 to 3
     * form the first group, 4 to 7 the second, and so on for eight groups.
     */
    String wcTeamsIds[] = {"895","896","897","898","899","900","901","902","903","904","905"
        ,"906","907","908","909","910","911","912","913","914","915","916","917","918"
        ,"919","920","921","922","923","924","925","926" };
    
    @Override    
    public void run() {
        
        // Each entry is handled on its own: an exception while downloading or parsing one is
        // printed, and the loop goes on with the next entry.
        for (Map<String, String> map : threadData) {
            
             InputStream is = null;
            try {
                is = loadJSONFromURL(is, map.get("url"), map.get("fragmentTag"), activity);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * Reads the whole body before any parsing, then posts one Runnable that stores and shows the
     * result; the stream argument is replaced by the one opened here, which is returned to run().
     */
    private InputStream loadJSONFromURL(InputStream is, String url, final String fragmentTag, final FragmentActivity activity) throws Exception {

        is = new URL(url).openStream();
        // The body is decoded as UTF-8 whatever charset the server declares.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        String jsonText;
        try {
            jsonText = readAll(rd);
        } finally {
            // A body that fails to parse is not returned, so the stream is closed here too.
            is.close();
        }
        
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        try{
            // A top-level array is tried first; only if that fails is the text parsed as an
            // object, and if both fail the JSONException leaves this method and nothing is posted
            // for this entry.
            jsonArray = new JSONArray(jsonText);
        }catch(JSONException ex){
            jsonObject = new JSONObject(jsonText);
        }

        // Exactly one of these is non-null; the final copies let the Runnable below capture them.
        final JSONArray jsonArrayToPopulate = jsonArray;
        final JSONObject jsonObjectToPopulate = jsonObject;
        
        // Everything below touches fragments, activities and shared preferences, so it runs on the
        // UI thread; populateJSONWithTag runs there too, so this class updates Common's tables on
        // that thread.
        activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            
                if(jsonArrayToPopulate != null){
                    // The tables in Common are updated before any fragment or activity is set up
                    // below.
                    populateJSONWithTag(jsonArrayToPopulate, fragmentTag);
           
                    JSONFragment fr = null;
                    // Player answers skip the fragment lookup; other tags drop a trailing ALL,
                    // AWAY or HOME part, so "Matches_HOME" finds the fragment tagged "Matches".
                    if(fragmentTag != null){
                    if(!fragmentTag.equalsIgnoreCase( "player")){
                        fr = (JSONFragment) activity.getSupportFragmentManager().findFragmentByTag(extractTag(fragmentTag));                    
                    }
                    }
                    // When a fragment for the tag exists it alone shows the data; the activity
                    // branches below run only when no such fragment is found.
                    if(fr != null){
                        setupTableWithJSONData(jsonArrayToPopulate, fr, fragmentTag);
                        // Scorers is the round's last answer, also when its screen is shown.
                        if(fragmentTag.equalsIgnoreCase("Scorers"))
                            ((StartActivity) activity).endRefreshing();
                    }else{
                        // Player data goes straight to PlayerActivity, which also ends its
                        // refresh.
                        if(fragmentTag.equalsIgnoreCase( "player")){
                            PlayerActivity pa = (PlayerActivity)activity;
                            pa.setReceivedServerResponse(true);
                            pa.setupTableWithJSONData(jsonArrayToPopulate);
                            pa.endRefreshing();
                        }else if(fragmentTag.equalsIgnoreCase( "scoreDetails")){
                        }else if(fragmentTag.equalsIgnoreCase( "teams")){
                            
                            // Kit names are kept per league, since the preferences file name
                            // includes Common.league.
                            SharedPreferences sharedPref = activity.getSharedPreferences("liveFootballResults" + Common.league,
                                Context.MODE_PRIVATE);
                            
                            SharedPreferences.Editor editor =  sharedPref.edit();
                            
                            // True until the first team list of this league has been saved; only
                            // that first pass builds the default team selection.
                            boolean isFirstSave = sharedPref.getBoolean("isFirstSave", true);
                            StringBuilder strBuild = new StringBuilder();
                            for( int i = 0; i <= jsonArrayToPopulate.length(); i++){
                             // An entry missing id, k_h or k_a throws here and is skipped.
                             try{
                                    JSONObject item = jsonArrayToPopulate.getJSONObject(i);
                                    String teamID = item.getString("id");
                                    String teamHomeKit = item.getString("k_h");
                                    String teamAwayKit = item.getString("k_a");
                                    if(teamHomeKit == null || teamHomeKit.length() <= 0)
                                        teamHomeKit = "h";
                                    if(teamAwayKit == null || teamAwayKit.length() <= 0)
                                        teamAwayKit = "a";
                                    // Each team gets two keys; for example, id "12" with k_h "3"
                                    // and an empty k_a stores kit12_h = "12_3" and kit12_a =
                                    // "12_a", and these values are the image names checked and
                                    // downloaded later.
                                    editor.putString("kit" + teamID + "_h", teamID + "_" + teamHomeKit);
                                    editor.putString("kit" + teamID + "_a", teamID + "_" + teamAwayKit);
                                  // Each id is wrapped in bars with a comma after it; ids 12 and
                                  // 15 give "|12|,|15|," before the last comma is cut below.
                                  if(isFirstSave)
                                      strBuild.append("|" + teamID +"|,"); 
                                }catch(JSONException ex){
                                }
                               
                            }
                            if(isFirstSave){
                              String teams = strBuild.toString();
                              // Only the trim is guarded; an empty team list still stores an empty
                              // selection and clears isFirstSave.
                              if(teams.length() > 0)
                                teams = teams.substring(0, teams.length() - 1);
                                editor.putString("selectedTeams", teams); 
                                editor.putBoolean("isFirstSave", false); 
                                // The first-save values are committed before Common.getInstance
                                // and Common.createQuery run, so the new selection is already
                                // stored when they are called.
                                editor.commit();
                                
                                Common.getInstance(activity.getApplicationContext());
                                Common.sendJSONData(Common.createQuery());
                            }
                            
                            
                            // On later passes, when isFirstSave is false, this is the commit that
                            // stores the kit keys.
                            editor.commit();
                            
                        }else if(activity instanceof StartActivity ){
                            ((StartActivity) activity).setReceivedServerResponse(true);
                            ((StartActivity) activity).populateFragmentsWithLoadedData();
                                                    
                       // After the round's last answer, every team in Common.tableJSONArray is
                       // checked for missing kit images, using the kit names saved by a "teams"
                       // answer.
                       if(fragmentTag.equalsIgnoreCase("Scorers")){
                            boolean toLoad = false;
                            SharedPreferences sharedPref = activity.getSharedPreferences("liveFootballResults" + Common.league,
                                Context.MODE_PRIVATE);
                            
                            List<String> notLoaded = new ArrayList<String>();
                        for( int i = 0; i < Common.tableJSONArray.length(); i++){
                            try{
                                JSONObject item = Common.tableJSONArray.getJSONObject(i);
                                String teamID = item.getString("id");
                                String kitHomeURL = sharedPref.getString("kit" + teamID + "_h", "");
                                String kitAwayURL = sharedPref.getString("kit" + teamID + "_a", "");
                                // The stored name, for example "12_3", is both the local file name
                                // and the path appended to Common.kitLink when downloading.
                                if(!LoadImage.isImageSavedLocally(kitHomeURL, activity)){
                                    notLoaded.add(kitHomeURL);
                                    toLoad = true;
                                }
                                if(!LoadImage.isImageSavedLocally(kitAwayURL, activity)){
                                    notLoaded.add(kitAwayURL);
                                    toLoad = true;
                                }
                            }catch(Exception ex){
                                Log.i("aa", "exceptie...");
                            }
                        }
                        // With nothing to fetch, refreshing ends now; otherwise the background
                        // download ends it when the download is done or after its ten-second
                        // limit.
                        if(!toLoad)
                            ((StartActivity) activity).endRefreshing();
                        else{
                            LoadImage.loadSyncFromServer(notLoaded.toArray(new String[notLoaded.size()]), activity);
                        }
                        }
                            
                            
                            
                        }else if(activity instanceof TeamActivity){
                            ((TeamActivity) activity).setReceivedServerResponse(true);
                            ((TeamActivity) activity).populateFragmentsWithLoadedData();
                            ((TeamActivity) activity).endRefreshing();
                        }
                        
                    }
                
                }else{              
                    
                    // An object answer is taken as league details and always goes to
                    // StartActivity.
                    if(jsonObjectToPopulate != null){
                        StartActivity sa = (StartActivity) activity;
                        // The ad is set up outside the try, so it still runs when a league field
                        // is missing.
                        sa.setupAdFromJSON(jsonObjectToPopulate);
                        try{
                            // These three reads share one try, so a missing "name" also skips the
                            // season and the logo flag.
                            sa.setupLeagueName(jsonObjectToPopulate.getString("name"));
                            sa.setupSeasonTitle(jsonObjectToPopulate.getString("season"));
                            // Common.showLogos becomes true exactly when pics_a is "0", ignoring
                            // case.
                            Common.showLogos = jsonObjectToPopulate.getString("pics_a").equalsIgnoreCase("0");
                        }catch(JSONException ex){}
                        // Weeks are set up after the try, whatever it threw.
                        sa.setupWeeksFromJSON(jsonObjectToPopulate);
                    }
      
                }
        }
        });

        return is;
        
    }
    
    /**
     * One entry of threadData: the address to download and the tag its answer is routed by.
     */
    static Map<String, String> request(String url, String fragmentTag) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        map.put("fragmentTag", fragmentTag);
        return map;
    }

    /**
     * Splits on "_" and, if any part is ALL, AWAY or HOME, drops everything from the last "_";
     * "Matches_ALL" gives "Matches", while "Scorers_TEAM" stays whole.
     */
    private String extractTag(String tag){
        String newTag;
        List<String> myList = Arrays.asList(tag.split("_"));
        if(myList.contains("ALL") || myList.contains("AWAY") || myList.contains("HOME"))
           newTag = tag.substring(0, tag.lastIndexOf("_")); 
        else
            newTag = tag;
        return newTag;
    }
    
    /**
     * Reads one char at a time until read() returns -1, while the BufferedReader passed in batches
     * the underlying reads; read() returns UTF-16 units, so the cast to char loses nothing.
     */
    private String readAll(Reader rd) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    int cp;
	    while ((cp = rd.read()) != -1) {
	      sb.append((char) cp);
	    }
	    return sb.toString();
	  }
    
    private void setupTableWithJSONData(JSONArray jsonArray, JSONFragment fr, String tag){
        fr.setupTableWithJSONData(jsonArray);
    }

    /**
     * Stores each answer in the Common field for its tag; only "Table" and "Matches" reshape the
     * data first, and other tags such as "teams" change nothing here.
     */
    private void populateJSONWithTag(JSONArray jsonArray, String tag) {

        if (tag == null)
            return;
        switch (tag) {
            case "Table":
                // For the World Cup the table is rebuilt as groups of four teams, taken in
                // wcTeamsIds order.
                if (Target.target == Targets.WORLDCUP) {
                    Set<String> nameSet = new HashSet<String>();
                    Map<String, JSONObject> map = new HashMap<String, JSONObject>();
                    Map<String, JSONObject> mapAll = new HashMap<String, JSONObject>();
                    List<JSONObject> toJSON = new ArrayList<JSONObject>();
                    try {
                        // Team keys use "name|id" from both sides of every match, so the set holds
                        // each team once; this reads the current Common.matchesJSONArray.
                        for (int i = 0; i < Common.matchesJSONArray.length(); i++) {
                            JSONObject match = Common.matchesJSONArray.getJSONObject(i);
                            String home = match.getString("hteam_name") + "|" + match.getString("hteam_id");
                            String away = match.getString("ateam_name") + "|" + match.getString("ateam_id");
                            nameSet.add(home);
                            nameSet.add(away);
                        }
                        List<String> list = new ArrayList<String>(nameSet);
                        Collections.sort(list);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject team = jsonArray.getJSONObject(i);
                            // Both maps start with the table rows; only mapAll also gets the
                            // zeroed entries added below, so every id from the matches can be
                            // looked up in it.
                            map.put(team.getString("id"), team);
                            mapAll.put(team.getString("id"), team);
                            toJSON.add(team);
                        }
                        // teams that appear in matches but not in the table get an empty entry
                        if (map.size() < list.size()) {
                            for (String teamName : list) {
                                String[] teamParts = teamName.split("\\|");
                                String teamN = teamParts[0];
                                String teamID = teamParts[1];
                                JSONObject item = new JSONObject();
                                item.put("defeats", "0");
                                item.put("diff", "0");
                                item.put("draws", "0");
                                item.put("goals_against", "0");
                                item.put("goals_for", "0");
                                item.put("id", teamID);
                                item.put("minus", "0");
                                item.put("name", teamN);
                                item.put("total_matches", "0");
                                item.put("total_points", "0");
                                item.put("wins", "0");
                                // Only ids missing from the table are added, so a team's real row
                                // is never replaced by zeros.
                                if (!map.containsKey(teamID)) {
                                    toJSON.add(item);
                                    mapAll.put(teamID, item);
                                }
                            }
                        }
                    } catch (JSONException ex) {
                    }

                    List<JSONArray> toShowJSON = new ArrayList<JSONArray>();
                    JSONArray innerJSON = new JSONArray();
                    int nr = 0;
                    // Week 1 takes all 32 ids, which is eight groups; a later week w takes the
                    // four from index (w-2)*4 up to (w-1)*4, so week 3 takes indexes 4 to 7.
                    if (Common.week == 1)
                        nr = 0;
                    else
                        nr = (Common.week - 2) * 4;
                    int stop = Common.week == 1 ? 32 : Common.week * 4 - 4;
                    for (; nr < stop; ) {
                        innerJSON.put(mapAll.get(wcTeamsIds[nr]));
                        nr++;
                        // every 4 teams form a group, sorted by points, then goals scored
                        if (nr % 4 == 0) {

                            JSONArray sortedJsonArray = new JSONArray();
                            // For each position, the first pass swaps forward any later team with
                            // more points, leaving the group in descending point order.
                            for (int i = 0; i < innerJSON.length() - 1; i++) {

                                for (int k = i + 1; k < innerJSON.length(); k++) {

                                    try {

                                        JSONObject jo1 = innerJSON.getJSONObject(i);
                                        JSONObject jo2 = innerJSON.getJSONObject(k);
                                        if (jo1.getInt("total_points") < jo2.getInt("total_points")) {
                                            innerJSON.put(i, jo2);
                                            innerJSON.put(k, jo1);
                                        }
                                    } catch (JSONException ex) {
                                    }

                                }
                            }

                            // The second pass swaps only teams level on points, putting the one
                            // with more goals for first; since only equal-point pairs move, the
                            // point order from the first pass is kept.
                            for (int i = 0; i < innerJSON.length() - 1; i++) {

                                for (int k = i + 1; k < innerJSON.length(); k++) {

                                    try {

                                        JSONObject jo1 = innerJSON.getJSONObject(i);
                                        JSONObject jo2 = innerJSON.getJSONObject(k);
                                        if (jo1.getInt("total_points") == jo2.getInt("total_points")) {
                                            if (jo1.getInt("goals_for") < jo2.getInt("goals_for")) {
                                                innerJSON.put(i, jo2);
                                                innerJSON.put(k, jo1);
                                            }
                                        }
                                    } catch (JSONException ex) {
                                    }

                                }
                            }

                            // A finished group is stored, and a new array is started for the next
                            // four teams.
                            toShowJSON.add(innerJSON);
                            innerJSON = new JSONArray();
                        }
                    }

                    // The table becomes an array of group arrays, not of team rows.
                    jsonArray = new JSONArray(toShowJSON);
                }
                
                // For every target but the World Cup, whose groups are padded above, teams that
                // appear in the matches but not in the table get a zeroed entry. The "name|id" key
                // makes the sort alphabetical by name, and contains() keeps each team once.
                List<String> listTeams = new ArrayList<String>();
                    for (int i = 0; i < Common.matchesJSONArray.length(); i++) {
                     
                 try {
                     JSONObject match = Common.matchesJSONArray.getJSONObject(i);
                    String homeTeam = match.getString("hteam_name") + "|" + match.getString("hteam_id");
                    String awayTeam = match.getString("ateam_name") + "|" + match.getString("ateam_id");
                           
                            if(!listTeams.contains(homeTeam))
                                listTeams.add(homeTeam);
                            if(!listTeams.contains(awayTeam))
                                listTeams.add(awayTeam);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    Collections.sort(listTeams);
                // Padding runs only when the table has fewer rows than teams found in the matches:
                // existing rows are copied, then each listed team that teamExists cannot find is
                // appended with zeros; 18 rows covering 18 of 20 teams get 2 zeroed rows added.
                if(Target.target != Targets.WORLDCUP && jsonArray.length() <  listTeams.size()){
                    JSONArray finalArray = new JSONArray();
                    if(jsonArray.length() > 0){
                        for( int i = 0; i < jsonArray.length(); i++){
                            try {
                                finalArray.put(jsonArray.getJSONObject(i));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                     for( String teamName : listTeams){
                           
                         String[] teamParts = teamName.split("\\|");
                         String teamID = teamParts[1];
                         String teamN = teamParts[0];
                       JSONObject item = new JSONObject();
                             
                            try {
                      
                                item.put("defeats", "0");
                                item.put("diff", "0");
                                item.put("draws", "0");
                                item.put("goals_against", "0");
                                item.put("goals_for", "0");
                                item.put("id", teamID);
                                item.put("minus", "0");
                                item.put("name", teamN);
                                item.put("total_matches", "0");
                                item.put("total_points", "0");
                                item.put("wins", "0");
                                
                                boolean exist = teamExists(jsonArray, teamID);
                                
                                if(!exist)
                                    finalArray.put(item);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                      
                       
                   }
                    // The padded copy replaces the table; otherwise, and always for the World Cup,
                    // the array is stored as built above.
                    Common.tableJSONArray = finalArray;
                   
                }else
                    Common.tableJSONArray = jsonArray;
                break;
            case "Scorers":
                Common.scorersJSONArray = jsonArray;
                break;
            case "player":
                Common.playerJSONArray = jsonArray;
                break;
            case "Matches":            
                // For the World Cup after week 1, only matches whose league_id equals 45 + (week -
                // 2) are kept, so week 4 keeps league_id "47"; if none match, all matches are
                // kept.
                if (Target.target == Targets.WORLDCUP) {
                    int leagueID = 45;
                    int week = Common.week - 2;
                    leagueID += week;
                    JSONArray newJSON = new JSONArray();
                    if (Common.week > 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject match = jsonArray.getJSONObject(i);
                                if (match.getString("league_id").equalsIgnoreCase(Integer.toString(leagueID))) {
                                    newJSON.put(match);
                                }
                            } catch (JSONException ex) {
                            }
                        }
                        if (newJSON.length() > 0) {
                            jsonArray = newJSON;
                        }
                    }
                }

                // Stored here so that a later "Table" answer pads against these matches.
                Common.matchesJSONArray = jsonArray;
                break;
            case "Scorers_TEAM":
                Common.teamScorersJSONArray = jsonArray;
                break;
            case "Matches_HOME":
                Common.teamMatchesHomeJSONArray = jsonArray;
                break;
            case "Matches_AWAY":
                Common.teamMatchesAwayJSONArray = jsonArray;
                break;
            case "Matches_ALL":
                Common.teamMatchesAllJSONArray = jsonArray;
                break;
            default:
                break;
        }

    }

    
    /**
     * True when an entry's id, sent as a string or a number, equals the given id.
     */
    private boolean teamExists(JSONArray list, String id){
        // optJSONObject gives null for entries that are not objects, and those entries are
        // skipped.
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && id.equals(item.optString("id")))
                return true;
        }
        return false;
    }
}
