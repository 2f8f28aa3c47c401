/*
 * Holds process-wide league settings and network helpers. Class loading picks the league id from
 * Target.target, sets proVersion to false, and builds each endpoint URL from the domeniu base and
 * that id, so these values are fixed once the class loads. The instance methods, and the static
 * createQuery and sendJSONData, read preferences or queue requests through APP_CONTEXT, which the
 * first getInstance call sets, so getInstance must run before them. Reports to the server carry a
 * per-league uuid that is created on first need and kept in the league's preferences file.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    private static Common INSTANCE;

    private static Context APP_CONTEXT;

    /**
     * The static block below runs after this initializer and sets it to false, so AdTimer and
     * ClicksCounter see false once Common has loaded.
     */
    public static boolean proVersion = true;
    public static boolean isDebug = false;

    /**
     * Endpoint URLs, built once in the static block from domeniu and league.
     */
    static public String teamsLink;
    static public String tableURL;
    static public String matchesURL;
    static public String scorersURL;
    static public String settingsSVC;
    public static String domeniu;
    public static String teamMatchesLink;
    public static String scorersLink;
    public static String playerDetailsLink;
    public static String pushNotificationsLink;
    public static String fraudulentClicksLink;
    public static String clicksLink;
    public static String kitLink;

    /**
     * Parsed JSON held in static fields; the three team-match arrays are assigned by
     * setupTeamDetailJSON.
     */
    public static JSONArray tableJSONArray;
    public static JSONArray matchesJSONArray;
    public static JSONArray scorersJSONArray;
    public static JSONArray playerJSONArray;
    public static JSONArray teamMatchesAwayJSONArray, teamMatchesHomeJSONArray, teamMatchesAllJSONArray, teamScorersJSONArray;

    static int week = 15;
    /**
     * The 6 stays only when Target.target matches no case in setupLeagueAndAd; otherwise the
     * static block overwrites it before any URL is built.
     */
    static int league = 6;
    static int numberOfWeeks;
    static boolean isPlayOff;

    public static final String TABLE_FRAGMENT_TAG = "Table";
    public static final String SCORERS_FRAGMENT_TAG = "Scorers";
    public static final String MATCHES_FRAGMENT_TAG = "Matches";

    /**
     * interstitialID is the ad unit that ClicksCounter.loadInterstitialAd sets on each
     * interstitial.
     */
    public static String bannerID = "", interstitialID = "";
    public static boolean showLogos = true;

    public static Map<String, String> qualificationColors;

    static {
        // Must run first because every URL below embeds league; e.g. league 14 makes teamsLink end
        // in "/teams/14".
        setupLeagueAndAd();
        proVersion = false;

        // A system property named domeniu overrides the default base for all endpoints.
        domeniu = System.getProperty("domeniu", "https://api.example/footballManager1");

        teamsLink = domeniu + "/public/api/v1/mobile/teams/" + league;
        tableURL = domeniu + "/public/api/v1/mobile/table/" + league + "/";
        matchesURL = domeniu + "/public/api/v1/mobile/matches/" + league + "/";
        scorersURL = domeniu + "/public/api/v1/mobile/scorers/" + league + "/";
        settingsSVC = domeniu + "/public/api/v1/mobile/league/" + league;
        teamMatchesLink = domeniu + "/public/api/v1/mobile/teammatches/" + league + "/";
        scorersLink = domeniu + "/public/api/v1/mobile/scorers/" + league + "/38/";
        playerDetailsLink = domeniu + "/public/api/v1/mobile/playermatches/" + league + "/";
        pushNotificationsLink = domeniu + "/public/api/v1/mobile/receivefavteamsa";
        fraudulentClicksLink = domeniu + "/public/api/v1/mobile/nodetails/android";
        clicksLink = domeniu + "/public/api/v1/mobile/clicks/android/";
        kitLink = domeniu+ "/public/api/v1/mobile/picture/kit/";
    }


    /**
     * Converts a GMT "yyyy-MM-dd HH:mm:ss" string to the same format in the device time zone. For
     * example, 18:00:00 GMT becomes 19:00:00 on a device at GMT+1. A string that does not parse is
     * returned unchanged.
     */
    public static String localHourFromDate(String inputDate) {

        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // setting GMT makes the input read as GMT.
        SimpleDateFormat formatterUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formatterUTC.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date convertedDate = null;
        try {
            convertedDate = formatterUTC.parse(inputDate);
        } catch (ParseException e) {
            return inputDate;
        }

        // The device default zone is read at call time, so a zone change shows up on the next
        // call.
        TimeZone tz = TimeZone.getDefault();

        SimpleDateFormat formatterLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formatterLocal.setTimeZone(tz);
        String convertedString = formatterLocal.format(convertedDate);

        return convertedString;
    }

    private Common(Context context) {
        // Only the first getInstance call reaches here, so the first context passed is the one
        // kept; an application context avoids holding an Activity.
        APP_CONTEXT = context;
    }

    /**
     * Synchronized so two threads cannot both create an instance; contexts passed later are
     * ignored.
     */
    public static synchronized Common getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Common(context);
        }
        return INSTANCE;
    }

    public Context getAppContext() {
        return APP_CONTEXT;
    }

    public static void setupTeamDetailJSON(String key, JSONArray jsonArray) {
        // The last "_"-separated part picks the field, case-insensitively: "x_12_home" stores into
        // teamMatchesHomeJSONArray, and any other suffix is ignored. A key such as "_" splits to
        // an empty array, hence the length check.
        String[] components = key.split("_");
        if(components.length > 0) {
            String postFix = components[components.length - 1];
            if (postFix.equalsIgnoreCase("ALL")) {
                teamMatchesAllJSONArray = jsonArray;
            }
            else if (postFix.equalsIgnoreCase("HOME")) {
                teamMatchesHomeJSONArray = jsonArray;
            }
            else if (postFix.equalsIgnoreCase("AWAY")) {
                teamMatchesAwayJSONArray = jsonArray;
            }
        }
    }

    private static void setupLeagueAndAd() {

        // Each target maps to a fixed league id, which names the preferences files and appears in
        // request URLs. The ids are not contiguous, so a new target needs its own case.
        switch (Target.target) {
            case ENGLAND:
                league = 1;
                break;
            case SPAIN:
                league = 2;
                break;
            case GERMANY:
                league = 3;
                break;
            case ITALY:
                league = 4;
                break;
            case ITALY2:
                league = 57;
                break;
            case FRANCE:
                league = 5;
                break;
            case FRANCE2:
                league = 58;
                break;
            case TURKEY:
                league = 6;
                break;
            case RUSSIA:
                league = 7;
                break;
            case KOREEA:
                league = 8;
                break;
            case ENGLAND2:
                league = 9;
                break;
            case NETHERLANDS:
                league = 10;
                break;
            case PORTUGAL:
                league = 11;
                break;
            case CZECH:
                league = 12;
                break;
            case AUSTRALIA:
                league = 13;
                break;
            case MEXICO:
                league = 14;
                break;
            case GREECE:
                league = 15;
                break;
            case SPAIN2:
                league = 16;
                break;
            case BELGIUM:
                league = 17;
                break;
            case ARABIA:
                league = 18;
                break;
            case POLAND:
                league = 19;
                break;
            case CHILE:
                league = 20;
                break;
            case CROATIA:
                league = 21;
                break;
            case DENMARK:
                league = 22;
                break;
            case AUSTRIA:
                league = 23;
                break;
            case SWITZERLAND:
                league = 24;
                break;
            case ROMANIA:
                league = 25;
                break;
            case SCOTLAND:
                league = 26;
                break;
            case SOUTHAFRICA:
                league = 27;
                break;
            case INDIA:
                league = 28;
                break;
            case HUNGARY:
                league = 29;
                break;
            case BULGARIA:
                league = 30;
                break;
            case ASCENSO:
                league = 31;
                break;
            case URUGUAY:
                league = 33;
                break;
            case ARGENTINA:
                league = 35;
                break;
            case BOLIVIA:
                league = 36;
                break;
            case BRASIL:
                league = 41;
                break;
            case PERU:
                league = 42;
                break;
            case SWEDEN:
                league = 43;
                break;
            case NORWAY:
                league = 44;
                break;
            case WORLDCUP:
                league = 45;
                break;
            case SOUTHAFRICA2:
                league = 60;
                break;
            case IRELAND:
                league = 61;
                break;
            case CHINA:
                league = 62;
                break;
            case VIETNAM:
                league = 63;
                break;
            case SLOVENIA:
                league = 64;
                break;
            case SLOVAKIA:
                league = 65;
                break;
            case KAZAKHSTAN:
                league = 66;
                break;
            case QATAR:
                league = 67;
                break;
        }
    }

    public boolean setupBannerVisibility(LinearLayout bannerLayout) {
        return false;
    }

    public static void sendNotificationData(Context context) {
        // AsyncTask runs doInBackground on a worker thread and passes its result to onPostExecute
        // on the main thread, which logs it.
        SendNotificationTeamsTask sendNotificationTeamsTask = new SendNotificationTeamsTask();
        sendNotificationTeamsTask.setContext(context);
        sendNotificationTeamsTask.execute(pushNotificationsLink);
    }

    private static class SendNotificationTeamsTask extends AsyncTask<String, Void, String> {

        private Context ctx;

        public void setContext(Context context){
            ctx=context;
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = "aa";

            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("aa", result);
        }
    }

    public static void sendJSONData(JSONObject json) {
        // POSTs the given body to pushNotificationsLink through the shared Volley queue, and the
        // reply is only printed; it uses APP_CONTEXT, so getInstance must have run.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                Common.pushNotificationsLink, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("err");
            }
        });
        VolleySingleton.getInstance(APP_CONTEXT).addToRequestQueue(jsObjRequest);
    }

    public static JSONObject createQuery() {
        // The same per-league preferences file as ClicksCounter and saveToken, so the token and
        // uuid stored there are found here.
        String preferencesString = "liveFootballResults" + league;

        SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(preferencesString, Context.MODE_PRIVATE);
        // Missing values fall back to "" for teams and "noToken" for the token.
        String selectedTeams = preferences.getString("selectedTeams", "");
        String token = preferences.getString("token", "noToken");
        String uuid = preferences.getString("uuid", "");

        // A random UUID is made and committed only when none is stored; later calls reuse it.
        if (uuid == null || uuid.length() == 0 || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", uuid);
            editor.commit();
        }

        JSONObject json = new JSONObject();
        try {
            // The league goes out as a string, e.g. "14", while ClicksCounter sends it as a
            // number.
            json.put("league", String.valueOf(league));
            json.put("teams", selectedTeams);
            json.put("token", token);
            json.put("uuid", uuid);
            json.put("target", "android");
        } catch (JSONException e) {
        }

        return json;
    }

    public void saveToken(String token) {
        // Writes the token that createQuery later reads; commit finishes the write before
        // returning.
        String preferencesString = "liveFootballResults" + league;
        SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(preferencesString, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public void sendClickToServer(int clicksNumber) {
        JSONObject clickDetails = new JSONObject();
        try {
            // The body has the shape {"clicks": {"click_date": ...}}, the nested key
            // sendDataToLink needs for adding the uuid.
            clickDetails.put("click_date",  getCurrentDateTimeUTC());
            JSONObject clicksInfo = new JSONObject();
            clicksInfo.put("clicks", clickDetails);

            // E.g. 3 clicks in league 14 append "3/14" to clicksLink.
            String link = clicksLink + String.valueOf(clicksNumber) + "/" + String.valueOf(league);
            sendDataToLink(clicksInfo, link);
        } catch (JSONException e) {

        }
    }

    public void sendDataToLink(JSONObject json, String link) {
        String preferencesString = "liveFootballResults" + league;
        SharedPreferences preferences = APP_CONTEXT.getSharedPreferences(preferencesString, Context.MODE_PRIVATE);

        String uuid = preferences.getString("uuid", "");

        // The same uuid key and file as createQuery and ClicksCounter, so the device keeps one id
        // per league.
        if (uuid == null || uuid.length() == 0 || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", uuid);
            editor.commit();
        }

        JSONObject clickInfo;
        try {
            // The uuid is put into the caller's nested "clicks" object before the request is
            // built, so it travels in the body; without a "clicks" key the exception is caught and
            // the body goes without a uuid.
            clickInfo = json.getJSONObject("clicks");
            clickInfo.put("uuid", uuid);
        } catch (JSONException e) {
        }

        // POSTed through the shared queue; replies and errors are only printed.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, link, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("err");
            }
        });
        VolleySingleton.getInstance(APP_CONTEXT).addToRequestQueue(jsObjRequest);
    }

    /**
     * Formats the current time in UTC with the English locale, as localHourFromDate does, so the
     * digits stay ASCII for the server.
     */
    String getCurrentDateTimeUTC() {
        Calendar cal = Calendar.getInstance();       // get current date & time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

}
