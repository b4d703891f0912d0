/*
 * Home screen activity that lists saved Marriage sessions and opens the game screens. onCreate
 * sets the layout, creates the database helper and wires the two game buttons. Each onResume
 * fetches the sessions again and rebuilds the list, so a session saved elsewhere appears when the
 * user returns here. Tapping a row sends that session to the calculator screen. The action bar
 * menu handles rating, feedback email, sharing and the about screen.
 */
package com.tortevik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevik.callbreak.CallBreakMainActivity;
import com.tortevik.marriagegame.DatabaseUtil;
import com.tortevik.marriagegame.MarriageCalculatorActivity;
import com.tortevik.marriagegame.MarriageMainActivity;
import com.tortevik.marriagegame.MarriageSession;
import com.tortevik.marriagegame.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityMain extends AppCompatActivity {

    /**
     * Created in onCreate, which always runs before onResume, so onResume can query it.
     */
    public DatabaseUtil marriageDB;
    /**
     * Set on every onResume; loadPreviousSessions reads it and expects it to be non-null, so it
     * must run after that fetch.
     */
    ArrayList<MarriageSession> sessions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        marriageDB = new DatabaseUtil(this);

        Button marriageButton = (Button) findViewById(R.id.btnOptionMarriageCalculator);
        Button callBreakButton = (Button) findViewById(R.id.btnOptionCallbreakCalculator);
        marriageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityMain.this, MarriageMainActivity.class);
                // With FLAG_ACTIVITY_NO_HISTORY the started activity is not kept on the back stack
                // once the user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
            }
        });


        callBreakButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityMain.this, CallBreakMainActivity.class);
                startActivity(i);
            }
        });

        // Hidden at start, so the Call Break listener above cannot be reached from this screen.
        callBreakButton.setVisibility(View.GONE);
    }


    /**
     * Rebuilds the session list view from the sessions field: it sets the heading text, clears old
     * rows, then inflates one clickable row per session.
     */
    private void loadPreviousSessions() {
        TextView tv = (TextView) findViewById(R.id.textViewPrevGames);
        if (sessions.size() == 0)
            tv.setText(getResources().getString(R.string.no_games_found));
        else {
            tv.setText(getResources().getString(R.string.games_found));
        }
        LinearLayout resultSet = (LinearLayout) findViewById(R.id.prevgamelist);
        final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // onResume calls this every time, so without clearing, each return to the screen would add
        // the rows again.
        resultSet.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, in left, top, right, bottom order.
        lpi.setMargins(5,10,10,5);

        // Walks the list from last to first, so with three sessions the rows appear for indexes 2,
        // 1, 0.
        for (int i = sessions.size()-1 ; i >=0 ; i--) {
            final MarriageSession s = sessions.get(i);
            System.out.println(s.getSessionId()+"--"+s.getStartTime());
            Date d = s.getStartTime();

            TextView tvItem = (TextView) inflater.inflate(R.layout.previous_game_row, null);
            StringBuilder sb = new StringBuilder();
            // The time uses a 12-hour clock with AM/PM and the date is day/month/year, both from
            // the session start time.
            sb.append("Marriage - "+s.getSessionId()+" at "+ timeFormat.format(d)+" on "+ dateFormat.format(d));
            sb.append(" [Players: ");
            // Joins names with ", " and appends the closing bracket after the last one, e.g. A, B,
            // C gives "[Players: A, B, C]".
            for (int pi = 0; pi < s.getPlayers().length; pi++) {
                Player p = s.getPlayers()[pi];
                sb.append(p.name);
                if (pi != s.getPlayers().length - 1)
                    sb.append(", ");
                else
                    sb.append("]");
            }

            sb.append(" [Rate: " + s.perPointRate + ", SP:" + s.seenPoints  + ", USP:" + s.unseenPoints + "]");

            tvItem.setText(sb.toString());
            tvItem.setLayoutParams(lpi);
            resultSet.addView(tvItem);
            // s is final and captured per iteration, so each row opens its own session.
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMarriageSession(s);
                }
            });
        }


    }

    private void loadMarriageSession(MarriageSession ms) {
        Intent intent = new Intent(this, MarriageCalculatorActivity.class );
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The calculator reads the session from the "session" extra.
        intent.putExtra("session", ms);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on resume rather than in onCreate keeps the list current after returning from a
        // game.
        sessions = marriageDB.getSessionsFromDB();
        loadPreviousSessions();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        return true;
    }


    @Override
    public void onBackPressed() {
        // Finishes this activity directly.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_rate:

                try {
                    // First tries the store app; if nothing handles the market URI, the catch
                    // opens the web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortevik.taascalculator")));
                } catch (android.content.ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortevik.taascalculator")));

                }


                break;
            case R.id.action_feedback:
                sendEmail("Feedback- TAAS Calculator Android");
                break;
            case R.id.action_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tortevik.taascalculator" );
                share.putExtra(Intent.EXTRA_SUBJECT, "Check out 'TAAS Calculator' at Play Store! ");
                // The chooser lets the user pick which app shares the link text.
                startActivity(Intent.createChooser(share, "Share Using"));

                break;
            case R.id.action_about:
                MenuHandling.handleAbout(this);
                break;
            default:
                // Items not handled here go to the default handling, and its result is returned.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Hands the subject to sendEmailHTML with an empty HTML body.
     */
    public void sendEmail(String subject) {
        Intent shareIntent1 = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@mail.example", null));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent1.putExtra(Intent.EXTRA_TEXT, "");
        Spanned emailBody = Html.fromHtml("");
        sendEmailHTML(subject, emailBody);
    }

    /**
     * A SENDTO intent with a mailto URI offers only mail apps; if none can handle the chooser, a
     * toast tells the user.
     */
    public void sendEmailHTML(String subject, Spanned content) {
        Intent shareIntent1 = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@mail.example", null));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent1.putExtra(Intent.EXTRA_TEXT, content);

        try {
            startActivity(Intent.createChooser(shareIntent1, "Send email..."));
            Log.i("Sent  email...", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(
                    ActivityMain.this,
                    "There is no email client installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
