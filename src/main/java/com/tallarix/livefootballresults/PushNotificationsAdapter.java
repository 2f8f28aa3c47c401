/*
 * Shows league teams as list rows with a logo, a name and a bell icon, and lets the user toggle
 * which teams get push notifications. The constructor reads the saved selection from the league's
 * SharedPreferences and copies it into each TableTeam's sendNotification flag. Tapping a row flips
 * that flag in memory and redraws the icon. getView binds each row in three steps: first the data,
 * then the alternating background, then the click listener. How the logo is drawn depends on the
 * build target and on whether kit images are switched on.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PushNotificationsAdapter extends ArrayAdapter<TableTeam> {

    Context context;
    String selectedTeams;
    boolean clearOrCheckedTapped;

    public PushNotificationsAdapter(Context context, ArrayList<TableTeam> teams) {
        super(context, 0, teams);
        this.context = context;
        clearOrCheckedTapped = false;

        // load selected teams for notification
        SharedPreferences leagueSharedPrefs = getContext().getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE);
        this.selectedTeams = leagueSharedPrefs.getString("selectedTeams", "");

        // previously selected teams set notification true, others false
        for (int i = 0; i < getCount(); i++) {
            TableTeam team = getItem(i);
            // Each ID is wrapped in pipes so that team 1 is not matched inside a stored "|12|".
            // When the key is absent the string is empty, so every flag becomes false.
            String checkString = "|" + team.teamID + "|";
            if (this.selectedTeams.contains(checkString)) { team.sendNotification = true; }
            else { team.sendNotification = false;  }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused when one is given, and a new row is inflated only
            // otherwise. For that reason each bind step below sets its views again.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notification, parent, false);
        }
        populateListItemElements(convertView, position, parent);
        setupCellsBackroundColor(position, convertView);
        setTeamsListeners(convertView, position);
        return convertView;
    }

    private void populateListItemElements(View convertView, int position, final ViewGroup parent) {

        TableTeam team = getItem(position);

        ImageView logo = (ImageView)convertView.findViewById(R.id.teamLogoNotifications);
        TextView teamName = (TextView)convertView.findViewById(R.id.teamNameNotifications);
        ImageView notificationSign = (ImageView)convertView.findViewById(R.id.notificationIcon);

        handleNotificationIconDisplay(team, notificationSign);
        teamName.setText(team.teamName);

        // World cup builds use the bundled drawable a_<teamID>. Other builds start from the
        // bundled team_<id> drawable and may replace it with a locally stored kit image.
        // getIdentifier returns 0 when no drawable matches the name.
        if (Target.target == Targets.WORLDCUP) {
            int id = context.getResources().getIdentifier("a_" + team.teamID, "drawable", context.getPackageName());
            logo.setImageResource(id);
        } else {

            int id = context.getResources().getIdentifier(team.teamLogoName, "drawable", context.getPackageName());
            logo.setImageResource(id);

            if (Common.showLogos) {
                SharedPreferences leagueSharedPrefs = getContext().getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE);

                // The kit image name is stored per team under the key kit<teamID>_h. An empty
                // result leaves the bundled logo as set above.
                String logoName = leagueSharedPrefs.getString("kit" + team.teamID + "_h", "");
                if (logoName.length() > 0) {

                    if (LoadImage.isImageSavedLocally(logoName, context)) {
                        logo.setVisibility(View.VISIBLE);
                        Bitmap bitmap = LoadImage.loadFromLocalDirectoryForName(logoName, context);
                        logo.setImageBitmap(bitmap);
                    } else {
                        // INVISIBLE hides the logo but keeps its space, so names stay aligned when
                        // the kit file is not stored locally.
                        logo.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // GONE removes the logo and its space entirely when logos are switched off.
                logo.setVisibility(View.GONE);
            }

        }
    }

    private void setTeamsListeners(View convertView, final int position) {

        View tableItem = convertView.findViewById(R.id.notificationsItemLayout);
        tableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is looked up at click time, using the position captured when the row
                // was bound.
                TableTeam team = getItem(position);
                // Only the in-memory flag on the TableTeam object changes. This class never writes
                // the selection back to preferences.
                team.sendNotification = !team.sendNotification;

                // v is the tapped row layout, so the icon is found inside that same row.
                ImageView notificationSign = (ImageView)v.findViewById(R.id.notificationIcon);
                handleNotificationIconDisplay(team, notificationSign);

            }
        });

    }

    /**
     * INVISIBLE rather than GONE keeps the row layout the same whether or not the team is
     * selected.
     */
    private void handleNotificationIconDisplay(TableTeam team, ImageView notificationSign) {

        if (!team.sendNotification) {
            notificationSign.setVisibility(View.INVISIBLE);
        } else {
            notificationSign.setVisibility(View.VISIBLE);
        }
    }

    private void setupCellsBackroundColor(int position, View convertView) {

        RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.notificationsItemLayout);
        // Even positions (0, 2, …) get even_cell_color and odd positions get odd_cell_color. The
        // color is set on every bind because rows are recycled.
        if (position % 2 == 0) {
            layout.setBackgroundColor(context.getResources().getColor(R.color.even_cell_color));
        } else {
            layout.setBackgroundColor(context.getResources().getColor(R.color.odd_cell_color));
        }

    }



}
