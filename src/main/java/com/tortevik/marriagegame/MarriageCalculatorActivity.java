/*
 * Runs a scoring screen for a card game. A fixed grid has up to six player columns, where the user
 * marks the winner, who has seen, each maal and each seen/unseen point, then asks the session to
 * score the round. Calculate validates the grid, hands it to MarriageSession.calculate and keeps
 * the result in currentGameSet. Only then is Save enabled, and saving appends the round to the
 * session, writes the whole session through DatabaseUtil and redraws the log table with running
 * totals. The grid contents survive pause and recreation through MarriageScreenDataHolder, and the
 * log table can be rendered to a PNG and shared.
 */
package com.tortevik.marriagegame;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevik.MenuHandling;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MarriageCalculatorActivity extends AppCompatActivity {

    /**
     * Persists whole sessions and hands out new session ids; it is created in onCreate before the
     * session is chosen, because a new session needs an id from it.
     */
    public DatabaseUtil marriageDB;
    /**
     * The session being scored. Every loop is bounded by its numPlayers, while each widget list
     * always holds six entries.
     */
    MarriageSession mSession;
    /**
     * Each of the six widget lists is filled in seat order in onCreate, so index i in any of them
     * refers to the same player.
     */
    ArrayList<EditText> guiMaals = new ArrayList<EditText>();
    ArrayList<EditText> guiSeenUnseenPoints = new ArrayList<EditText>();

    ArrayList<CheckBox> guiSeen = new ArrayList<CheckBox>();
    ArrayList<RadioButton> guiWinner = new ArrayList<RadioButton>();
    ArrayList<TextView> guiResult = new ArrayList<TextView>();
    ArrayList<TextView> guiPlayerNames = new ArrayList<TextView>();
    /**
     * The last successfully calculated round. It is set to null at the start of every Calculate
     * and filled only when it succeeds, so saveGame stores nothing after a failed calculation.
     */
    MarriageSessionDataStructure currentGameSet;
    private Button btnSaveGame;
    private TextView lblResult;
    TableLayout logTable;
    private TableRow tHeaderRow;
    /**
     * Holds the first player label from the layout. loadLogTable and generateTableRow copy its
     * padding, colours, typeface and layout params so the generated log cells match the grid.
     */
    private TextView tHeaderText;
    private TableLayout tCalcLayout;
    /**
     * Snapshot of the grid taken in onPause or restored from the saved state; onResume writes it
     * back into the widgets.
     */
    MarriageScreenDataHolder mGuiDataHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marriage_calculator);
        setTitle(R.string.m_title_marriage_calc);
        marriageDB = new DatabaseUtil(this);
        guiWinner.add((RadioButton) findViewById(R.id.winner1));
        guiWinner.add((RadioButton) findViewById(R.id.winner2));
        guiWinner.add((RadioButton) findViewById(R.id.winner3));
        guiWinner.add((RadioButton) findViewById(R.id.winner4));
        guiWinner.add((RadioButton) findViewById(R.id.winner5));
        guiWinner.add((RadioButton) findViewById(R.id.winner6));

        guiSeen.add((CheckBox) findViewById(R.id.chkSeen1));
        guiSeen.add((CheckBox) findViewById(R.id.chkSeen2));
        guiSeen.add((CheckBox) findViewById(R.id.chkSeen3));
        guiSeen.add((CheckBox) findViewById(R.id.chkSeen4));
        guiSeen.add((CheckBox) findViewById(R.id.chkSeen5));
        guiSeen.add((CheckBox) findViewById(R.id.chkSeen6));

        guiMaals.add((EditText) findViewById(R.id.txtMaal1));
        guiMaals.add((EditText) findViewById(R.id.txtMaal2));
        guiMaals.add((EditText) findViewById(R.id.txtMaal3));
        guiMaals.add((EditText) findViewById(R.id.txtMaal4));
        guiMaals.add((EditText) findViewById(R.id.txtMaal5));
        guiMaals.add((EditText) findViewById(R.id.txtMaal6));

        guiSeenUnseenPoints.add((EditText) findViewById(R.id.txtSeenUnseenPoint1));
        guiSeenUnseenPoints.add((EditText) findViewById(R.id.txtSeenUnseenPoint2));
        guiSeenUnseenPoints.add((EditText) findViewById(R.id.txtSeenUnseenPoint3));
        guiSeenUnseenPoints.add((EditText) findViewById(R.id.txtSeenUnseenPoint4));
        guiSeenUnseenPoints.add((EditText) findViewById(R.id.txtSeenUnseenPoint5));
        guiSeenUnseenPoints.add((EditText) findViewById(R.id.txtSeenUnseenPoint6));

        guiResult.add((TextView) findViewById(R.id.tetRes1));
        guiResult.add((TextView) findViewById(R.id.tetRes2));
        guiResult.add((TextView) findViewById(R.id.tetRes3));
        guiResult.add((TextView) findViewById(R.id.tetRes4));
        guiResult.add((TextView) findViewById(R.id.tetRes5));
        guiResult.add((TextView) findViewById(R.id.tetRes6));

        guiPlayerNames.add((TextView) findViewById(R.id.lblPlayer1));
        guiPlayerNames.add((TextView) findViewById(R.id.lblPlayer2));
        guiPlayerNames.add((TextView) findViewById(R.id.lblPlayer3));
        guiPlayerNames.add((TextView) findViewById(R.id.lblPlayer4));
        guiPlayerNames.add((TextView) findViewById(R.id.lblPlayer5));
        guiPlayerNames.add((TextView) findViewById(R.id.lblPlayer6));

        btnSaveGame = (Button) findViewById(R.id.btnSaveGame);
        lblResult = (TextView) findViewById(R.id.lblResult);
        tCalcLayout = (TableLayout) findViewById(R.id.tblCalc);
        tHeaderRow = (TableRow) findViewById(R.id.tblCalcHRow);
        logTable = (TableLayout) findViewById(R.id.logTable);
        tHeaderText = (TextView) findViewById(R.id.lblPlayer1);

        // Shared by both dialog buttons. Only Yes acts, saving the pending round and then clearing
        // the grid for the next one; No just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        saveGame();
                        resetCalculatorGUI();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        btnSaveGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MarriageCalculatorActivity.this);
                builder.setTitle("Confirm");
                // A round is saved only through this confirmation, never directly by the button.
                builder.setMessage("Are you sure wanted to insert this result ?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();

            }
        });


        Button calcButton = (Button) findViewById(R.id.buttonCalc);
        calcButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Calculate();
            }
        });

        // Picks the session in this order: a held snapshot, then a serialized session passed in
        // the intent, then a new session built from intent extras.
        Intent intent = this.getIntent();
        if (mGuiDataHolder != null) {
            mSession = mGuiDataHolder.mSession;
        } else if (intent.hasExtra("session")) {
            mSession = (MarriageSession) intent.getSerializableExtra("session");
        } else {
            String[] playerNames = intent.getStringArrayExtra("playerNames");
            // Missing extras fall back to 3 seen points, 10 unseen points and a rate of 1.
            int seenPoint = intent.getIntExtra("seenPoint", 3);
            int unseenPoint = intent.getIntExtra("unseenPoint", 10);
            int pointRate = intent.getIntExtra("pointRate", 1);

            mSession = new MarriageSession(playerNames, seenPoint, unseenPoint, pointRate);
            // Only a newly built session gets a fresh id from the database; a passed-in session
            // keeps its own.
            mSession.sessionId = marriageDB.getNewSessionId();
        }

        for (int i = 0; i < guiWinner.size(); i++) {
            // Copying the index into a final local lets each listener report its own seat.
            final int j = i;
            guiWinner.get(j).setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    selectWinner(j);
                }

            });
        }

        for (int i = 0; i < guiSeen.size(); i++) {
            final int j = i;
            guiSeen.get(j).setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    seenUnseenCheckBoxClicked(j);
                }

            });
        }

        ImageButton bSave = (ImageButton) findViewById(R.id.m_save2screenshot);
        bSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                shareLogbookScreenShot();
            }

        });
    }

    /**
     * Builds an HTML summary from the session and offers it through an email chooser. If no email
     * app is installed, the ActivityNotFoundException is caught and shown as a toast.
     */
    private void shareGameInfo() {

        String htmlInfo = mSession.getGameInfoHTML();
        sendEmail("");

        Spanned emailBody = Html.fromHtml(htmlInfo);

        Intent shareIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, "Marriage Game Info");

        shareIntent1.putExtra(Intent.EXTRA_TEXT, emailBody);
        try {
            startActivity(Intent.createChooser(shareIntent1, "Email game information ..."));
            Log.i("Sent  email...", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this,
                    "There is no email client installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Offers the PNG at the given absolute path to any app that accepts an image stream, turning
     * the path into a file URI first.
     */
    public void shareLogBookScreen(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("image/png");

        Uri myUri = Uri.parse("file://" + path);

        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);

        startActivity(Intent.createChooser(shareIntent, "Share Screenshot via..."));
    }

    // Renders the log table into a bitmap, saves it and offers it for sharing
    private void shareLogbookScreenShot() {
        TableLayout logTableView = (TableLayout) findViewById(R.id.logTable);
        Bitmap viewBmp = Bitmap.createBitmap(logTableView.getWidth(), logTableView.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Giving the bitmap the screen density keeps the table at the same physical size when
        // another app displays it.
        viewBmp.setDensity(logTableView.getResources().getDisplayMetrics().densityDpi);

        Canvas c = new Canvas(viewBmp);
        logTableView.draw(c);
        saveBitmap(viewBmp);
    }

    /**
     * Writes the bitmap as a full-quality PNG into the external storage root and, only after the
     * stream is closed, passes the path on for sharing. The file name carries the month, day, hour
     * and minute, so a second shot in the same minute reuses the name and FileOutputStream
     * replaces the earlier file. Any failure is shown both as a toast and in the error dialog, and
     * nothing is shared.
     */
    public void saveBitmap(Bitmap bitmap) {
        SimpleDateFormat df = new SimpleDateFormat("MMM-d-HH-mm");

        String filePath = Environment.getExternalStorageDirectory()
                + File.separator + "/marriage_" + df.format(new Date()) + ".png";
        File imagePath = new File(filePath);
        String info = "Saved at:" + filePath;
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            info = "Saved to:" + imagePath;

            shareLogBookScreen(filePath);
        } catch (FileNotFoundException e) {

            Toast.makeText(this, "ERROR:" + e.getMessage(), Toast.LENGTH_LONG).show();
            info = "Error:" + e.getMessage();
            showDialog(info);

        } catch (IOException e) {


            info = "Error:" + e.getMessage();
            Toast.makeText(this, "ERROR:" + e.getMessage(), Toast.LENGTH_LONG).show();
            showDialog(info);

        } catch (Exception e) {
            Toast.makeText(this, "ERROR:" + e.getMessage(), Toast.LENGTH_LONG).show();
            info = "Error:" + e.getMessage();
            showDialog(info);

        }


    }


    /**
     * Shows columns only for seats below numPlayers and hides every widget of the other seats.
     * Each shown seat gets its name cut to three letters with the first one capitalised, and its
     * points field starts at the unseen points. For example "maya" becomes "May" and "jo" becomes
     * "Jo".
     */
    private void customizeGUIForASession(MarriageSession mSession) {
        for (int i = 0; i < 6; i++) {
            if (i < mSession.numPlayers) {
                String firstThree;
                if (this.mSession.players[i].name.length() > 3) {
                    firstThree = this.mSession.players[i].name.substring(0, 3);
                } else {
                    firstThree = this.mSession.players[i].name;
                }

                firstThree = Character.toUpperCase(firstThree.charAt(0)) + firstThree.substring(1);
                this.guiPlayerNames.get(i).setText(firstThree);
                this.guiSeenUnseenPoints.get(i).setText(mSession.unseenPoints + "");

            } else {
                this.guiPlayerNames.get(i).setVisibility(View.GONE);
                this.guiWinner.get(i).setVisibility(View.GONE);
                this.guiSeen.get(i).setVisibility(View.GONE);
                this.guiMaals.get(i).setVisibility(View.GONE);
                this.guiResult.get(i).setVisibility(View.GONE);
                this.guiSeenUnseenPoints.get(i).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Captures the grid without validating it, so it can run on pause even when fields are half
     * filled. The winner is the first checked radio button or -1, and the current session is
     * carried along so that a restored snapshot brings the session back too.
     */
    private MarriageScreenDataHolder getScreenData() {
        int winnerId = -1;
        boolean[] seens = new boolean[mSession.numPlayers];
        int[] maals = new int[mSession.numPlayers];
        int[] points = new int[mSession.numPlayers];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mSession.numPlayers; i++) {
            if (guiWinner.get(i).isChecked()) {
                winnerId = i;
                break;
            }
        }


        for (int i = 0; i < mSession.numPlayers; i++) {
            if (guiSeen.get(i).isChecked()) {
                seens[i] = true;
            } else {
                seens[i] = false;
            }
        }
        // A non-numeric field, such as a new winner's blank maal, keeps the array default of 0 and
        // reports no error. The other fields are still read.
        for (int i = 0; i < mSession.numPlayers; i++) {
            try {
                String text = guiMaals.get(i).getText().toString().trim();
                maals[i] = Integer.parseInt(text);
            } catch (Exception e) {
            }
            try {
                points[i] = Integer.parseInt(guiSeenUnseenPoints.get(i).getText().toString().trim());
            } catch (Exception e) {
            }
        }
        MarriageScreenDataHolder screenInfo = new MarriageScreenDataHolder();
        screenInfo.winnerId = winnerId;
        screenInfo.seens = seens;
        screenInfo.maals = maals;
        screenInfo.points = points;
        screenInfo.mSession = mSession;
        return screenInfo;


    }

    /**
     * Starts from a cleared grid and then reapplies the snapshot; a null snapshot leaves the grid
     * cleared. The log table is redrawn in both cases.
     */
    private void setScreenData(MarriageScreenDataHolder screenData) {
        resetCalculatorGUI();
        if (screenData != null) {
            if (screenData.winnerId >= 0) {
                guiWinner.get(screenData.winnerId).setChecked(true);
                guiSeenUnseenPoints.get(screenData.winnerId).setEnabled(false);
                // A winner is always seen and scores with a fixed 0 in its points field, so that
                // field stays disabled.
                guiSeen.get(screenData.winnerId).setChecked(true);

            }


            for (int i = 0; i < mSession.numPlayers; i++) {
                guiSeen.get(i).setChecked(screenData.seens[i]);

                // Unseen players cannot enter a maal: their field is forced to 0 and disabled,
                // matching seenUnseenCheckBoxClicked.
                if (screenData.seens[i]) {
                    guiMaals.get(i).setEnabled(true);
                    guiMaals.get(i).setText(screenData.maals[i] + "");

                } else {
                    guiMaals.get(i).setEnabled(false);
                    guiMaals.get(i).setText("0");
                }
                guiSeenUnseenPoints.get(i).setText(screenData.points[i] + "");


            }
        }
        if (mSession != null) {
            loadLogTable(mSession);
        }
    }


    /**
     * Does nothing until Calculate has produced a round. The round is added to the session first,
     * so the whole session, including the new round, is written and then shown in the log.
     */
    private void saveGame() {
        if (currentGameSet != null) {
            mSession.saveGameRound(currentGameSet);
            marriageDB.insertOrUpdateToDB(mSession);
            loadLogTable(mSession);
        }


    }


    /**
     * Moves a logged round into or out of the totals, persists the whole session and rebuilds the
     * table so the totals row reflects the change at once.
     */
    private void ignoreLogRow(boolean checked, MarriageSessionDataStructure round) {
        if (checked) {
            round.isIgnonred = true;
        } else {
            round.isIgnonred = false;
        }
        marriageDB.insertOrUpdateToDB(mSession);
        loadLogTable(mSession);


    }

    /**
     * Rebuilds the log from scratch: a header with a set column, one column per player and an
     * ignore column; then one row per saved round in session order; then a totals row. Totals add
     * finalPoints only from rounds not marked ignored. For example, if a player scores 12 in one
     * round and -4 in a second round that is ignored, that player's total shows 12.
     */
    private void loadLogTable(MarriageSession mSession) {

        logTable.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.setBackgroundColor(getResources().getColor(R.color.table_header_color));

        TextView tv = new TextView(this);
        tv.setLayoutParams(tHeaderText.getLayoutParams());
        tv.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
        tv.setTextColor(tHeaderText.getTextColors());
        tv.setTypeface(tHeaderText.getTypeface());
        tv.setText(this.getResources().getString(R.string.m_set));
        tv.setGravity(Gravity.LEFT);

        headerRow.addView(tv);
        for (int i = 0; i < mSession.numPlayers; i++) {
            tv = new TextView(this);
            tv.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
            tv.setTextColor(tHeaderText.getTextColors());
            String firstThree = mSession.players[i].name;
            if (mSession.players[i].name.length() > 3) {
                firstThree = mSession.players[i].name.substring(0, 3);
            }

            firstThree = Character.toUpperCase(firstThree.charAt(0)) + firstThree.substring(1);


            tv.setText(firstThree);
            tv.setGravity(Gravity.LEFT);
            tv.setTypeface(tHeaderText.getTypeface());

            headerRow.addView(tv);
        }


        tv = new TextView(this);
        tv.setLayoutParams(tHeaderText.getLayoutParams());
        tv.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
        tv.setTextColor(tHeaderText.getTextColors());
        tv.setText(this.getResources().getString(R.string.m_ignore));
        tv.setGravity(Gravity.LEFT);
        tv.setTypeface(tHeaderText.getTypeface());

        headerRow.addView(tv);
        logTable.addView(headerRow);

        // One running total per player, indexed like players.
        int[] total = new int[mSession.numPlayers];

        for (int i = 0; i < mSession.rounds.size(); i++) {
            MarriageSessionDataStructure round = mSession.rounds.get(i);
            boolean ignored = round.isIgnonred;
            if (!ignored) {
                for (int j = 0; j < mSession.numPlayers; j++) {
                    total[j] += round.finalPoints[j];
                }
            }

            TableRow row = generateTableRow(round, ignored);
            if (i % 2 == 0) {
            }
            row.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_below));
            logTable.addView(row);
        }
        TableRow finalRow = new TableRow(this);
        TextView tv1 = new TextView(this);

        tv1.setGravity(Gravity.LEFT);
        tv1.setLayoutParams(tHeaderText.getLayoutParams());
        tv1.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
        tv1.setTextColor(tHeaderText.getTextColors());
        tv1.setTypeface(tHeaderText.getTypeface());
        tv1.setText(this.getResources().getString(R.string.m_total));
        finalRow.addView(tv1);
        finalRow.setBackgroundColor(getResources().getColor(R.color.table_footer_color));
        for (int i = 0; i < mSession.numPlayers; i++) {

            tv = new TextView(this);
            tv.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
            tv.setTextColor(tHeaderText.getTextColors());
            tv.setText(total[i] + "");
            tv.setGravity(Gravity.LEFT);
            tv.setTypeface(tHeaderText.getTypeface());

            finalRow.addView(tv);
        }

        logTable.addView(finalRow);


    }

    /**
     * Builds one log row. The first cell shows the round's sessionId with its totalMaal raised.
     * Each player cell shows finalPoints, with the maal raised for seen players and a star added
     * for the winner. The last cell is a checkbox for the round's ignore state. For example, a
     * winner with 15 points and maal 6 reads 15 with 6* above it, while an unseen player shows
     * only the points.
     */
    private TableRow generateTableRow(MarriageSessionDataStructure round, boolean ignored) {


        ViewGroup.LayoutParams layoutParams = tHeaderRow.getLayoutParams();

        TableRow row = new TableRow(this);

        row.setLayoutParams(layoutParams);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
        row.setLayoutParams(lp);

        TextView tv = new TextView(this);
        tv.setText(Html.fromHtml(round.sessionId + "<sup><small>" + round.totalMaal + "</sup></small>"));
        tv.setGravity(Gravity.LEFT);
        tv.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
        row.addView(tv);

        for (int i = 0; i < round.numPlayers; i++) {
            tv = new TextView(this);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
            if (i == round.winnerId) {
                tv.setText(Html.fromHtml(round.finalPoints[i] + "<sup><small>" + round.maals[i] + "*" + "</small></sup>"));
            } else if (round.seens[i]) {
                tv.setText(Html.fromHtml(round.finalPoints[i] + "<sup><small>" + round.maals[i] + "</small></sup>"));
            } else {
                tv.setText(Html.fromHtml(round.finalPoints[i] + ""));
            }

            row.addView(tv);
        }

        final CheckBox cb = new CheckBox(this);
        cb.setChecked(ignored);
        tv.setGravity(Gravity.LEFT);
        cb.setPadding(tHeaderText.getPaddingLeft(), tHeaderText.getPaddingTop(), tHeaderText.getPaddingRight(), tHeaderText.getPaddingBottom());
        row.addView(cb);
        // The listener keeps the round object taken from mSession.rounds, so toggling changes that
        // same stored round before the session is written.
        final MarriageSessionDataStructure roundRef = round;
        cb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                ignoreLogRow(checked, roundRef);


            }
        });


        return row;
    }


    /**
     * Makes seat j the only winner by unchecking every seat and re-enabling every points field. A
     * different seat that had been the winner falls back to the seen points, since a winner is
     * always marked seen. The new winner is marked seen, its points are fixed to 0 and locked, and
     * its maal is blanked, so Calculate rejects the grid until a number is typed.
     */
    private void selectWinner(int j) {
        int previousWinner = -1;
        for (int i = 0; i < mSession.numPlayers; i++) {
            if (i != j) {
                if (guiWinner.get(i).isChecked())
                    previousWinner = i;
            }
            guiWinner.get(i).setChecked(false);
            guiSeenUnseenPoints.get(i).setEnabled(true);
        }
        if (previousWinner >= 0) {
            guiSeenUnseenPoints.get(previousWinner).setText(mSession.seenPoints + "");
        }

        guiWinner.get(j).setChecked(true);
        guiSeen.get(j).setChecked(true);
        guiMaals.get(j).setText("");
        guiSeenUnseenPoints.get(j).setText("0");
        guiSeenUnseenPoints.get(j).setEnabled(false);

        guiMaals.get(j).setEnabled(true);
    }

    /**
     * Keeps the seen box, the maal and the points field consistent for one seat. A winner cannot
     * become unseen, so its box is checked again. Checking seen sets the seen points and opens a
     * blank maal; unchecking sets the unseen points and locks the maal at 0. For example, with 3
     * seen and 10 unseen points, ticking a seat shows 3 and unticking it shows 10.
     */
    private void seenUnseenCheckBoxClicked(int index) {
        CheckBox cb = guiSeen.get(index);

        boolean isWinner = guiWinner.get(index).isChecked();
        if (isWinner) {
            cb.setChecked(true);
            guiMaals.get(index).setEnabled(true);
            guiMaals.get(index).setText("");

        } else {
            if (cb.isChecked()) {
                guiSeenUnseenPoints.get(index).setText(mSession.seenPoints + "");
                guiMaals.get(index).setEnabled(true);
                guiMaals.get(index).setText("");
            } else {
                guiSeenUnseenPoints.get(index).setText(mSession.unseenPoints + "");
                guiMaals.get(index).setText("0");
                guiMaals.get(index).setEnabled(false);
            }
        }
    }

    /**
     * Returns every active seat to unseen with no winner: maal 0 and locked, points at the unseen
     * value and editable, results blank. Save is turned off, so nothing can be saved until the
     * next Calculate.
     */
    private void resetCalculatorGUI() {
        lblResult.setText("Result");
        for (int i = 0; i < mSession.numPlayers; i++) {
            guiResult.get(i).setText("");
            guiMaals.get(i).setText("0");
            guiWinner.get(i).setChecked(false);
            guiSeen.get(i).setChecked(false);
            guiSeenUnseenPoints.get(i).setEnabled(true);
            guiSeenUnseenPoints.get(i).setText(mSession.unseenPoints + "");

            guiMaals.get(i).setEnabled(false);

        }

        btnSaveGame.setEnabled(false);

    }


    /**
     * Reads the grid, checks it, scores it through the session and shows the outcome. It returns
     * the new round, or null when any check or the scoring fails. Previous results and Save are
     * cleared first, so a failed attempt leaves nothing that can be saved.
     */
    public MarriageSessionDataStructure Calculate() {
        MarriageSessionDataStructure result = null;
        int winnerId = -1;
        boolean[] seens = new boolean[mSession.numPlayers];
        Integer[] maals = new Integer[mSession.numPlayers];
        Integer[] seenUnseenPoints = new Integer[mSession.numPlayers];
        currentGameSet = null;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mSession.numPlayers; i++) {
            guiResult.get(i).setText("");
        }
        btnSaveGame.setEnabled(false);
        // Every checked winner is counted, not just the first, so the later check can reject more
        // than one.
        int totalWinners = 0;
        for (int i = 0; i < mSession.numPlayers; i++) {
            if (guiWinner.get(i).isChecked()) {
                winnerId = i;
                totalWinners++;
            }
        }


        for (int i = 0; i < mSession.numPlayers; i++) {
            if (guiSeen.get(i).isChecked()) {
                seens[i] = true;
            } else {
                seens[i] = false;
            }
        }
        // A single field that cannot be parsed, including a blank one, stops the loop and yields
        // one error message for the whole grid.
        try {
            for (int i = 0; i < mSession.numPlayers; i++) {
                String text = guiMaals.get(i).getText().toString().trim();
                maals[i] = Integer.parseInt(text);
                seenUnseenPoints[i] = Integer.parseInt(guiSeenUnseenPoints.get(i).getText().toString().trim());
            }
        } catch (Exception e) {
            sb.append("Maal / point must be a number !");

        }

        // Checks run in this order: number errors, then no winner, then several winners, then an
        // unseen winner. The first one that applies is shown and the method returns null.
        if (!sb.toString().isEmpty()) {
            showDialog("ERROR: " + sb.toString());
            return result;
        } else if (winnerId < 0) {

            showDialog("ERROR: There must be a winner!");
            return result;
        } else if (totalWinners > 1) {

            showDialog("ERROR: More than two winners??");
            return result;
        } else if (!seens[winnerId]) {

            showDialog("ERROR: Winner and not seen!");
            return result;
        }
        // Any exception from the session's scoring is caught and its message becomes the dialog
        // text.
        try {
            result = mSession.calculate(winnerId, seens, maals, seenUnseenPoints);

            lblResult.setText(Html.fromHtml("Result<sup><small>" + result.totalMaal + "</small></sup>"));
            for (int i = 0; i < mSession.numPlayers; i++) {
                String info;
                if (seens[i] && winnerId == i) {
                    info = result.finalPoints[i] + "<sup><small>" + result.maals[i] + "*" + "</small></sup>";
                } else if (seens[i]) {
                    info = result.finalPoints[i] + "<sup><small>" + result.maals[i] + "</small></sup>";
                } else {
                    info = result.finalPoints[i] + "";
                }
                // Points that differ from 0 and from both default values are shown as a subscript.
                // For example, with 3 seen and 10 unseen points, a player given 5 shows a
                // subscript 5, while 0, 3 or 10 show none.
                if ((result.seenUnseenPoints[i] != 0) && (result.seenUnseenPoints[i] != mSession.seenPoints) && (result.seenUnseenPoints[i] != mSession.unseenPoints)) {
                    info = info + "<sub><small>" + result.seenUnseenPoints[i] + "</small></sub>";
                }
                guiResult.get(i).setText(Html.fromHtml(info));

            }
        } catch (Exception e) {

            showDialog(e.getMessage());
            return result;
        }

        // Save opens, and the round is kept, only after every result has been shown.
        btnSaveGame.setEnabled(true);
        currentGameSet = result;

        return result;

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled; the home action closes this screen
    }


    /**
     * Shows a message with a single Ok button that only closes it. Every caller, file errors
     * included, gets the same title.
     */
    private void showDialog(String message) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(message);
        dlgAlert.setTitle("Invalid inputs");
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        //dismiss the dialog

                    }
                });
        dlgAlert.create().show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        return true;
    }

    /**
     * Snapshots the grid on every pause so onResume can put it back, for example after returning
     * from the share chooser.
     */
    public void onPause() {
        super.onPause();
        mGuiDataHolder = getScreenData();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The snapshot, together with its session, is stored as a Serializable, so
        // MarriageScreenDataHolder and everything it refers to must be serializable.
        bundle.putSerializable("screendata", getScreenData());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Runs after onCreate, so the restored session replaces the one onCreate picked from the
        // intent.
        mGuiDataHolder = (MarriageScreenDataHolder) savedState.getSerializable("screendata");
        mSession = mGuiDataHolder.mSession;
    }

    /**
     * Rebuilds the screen each time it becomes visible: it hides unused seats, restores the
     * snapshot and the log, and recalculates if a round had been calculated before.
     */
    public void onResume() {
        super.onResume();
        // Save is on only while a calculated round waits to be saved.
        boolean calculated = btnSaveGame.isEnabled();
        customizeGUIForASession(mSession);
        if (mGuiDataHolder != null) {
            setScreenData(mGuiDataHolder);
        } else {
            setScreenData(null);
        }
        // setScreenData clears the results and turns save off, so the round is calculated again.
        if (calculated) {
            Calculate();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A handled item returns true; any other item goes to the default handling.
        boolean eventHandled = false;
        switch (item.getItemId()) {

            case R.id.action_rate:
                try {
                    // Opens the store app's page for rating and falls back to the web page when no
                    // app handles that scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortevik.taascalculator")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortevik.taascalculator")));
                }
                eventHandled = true;
                break;
            case R.id.action_about:
                MenuHandling.handleAbout(this);
                eventHandled = true;
                break;
            case R.id.action_feedback:
                // Feedback opens a mail chooser with a fixed subject and an empty body.
                sendEmail("Feedback- TAAS Calculator Android");
                eventHandled = true;
                break;


            case R.id.action_share:

                // Shares a plain-text store link with a subject through any app that accepts text.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tortevik.taascalculator");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Check out 'TAAS Calculator' at Play Store! ");

                startActivity(Intent.createChooser(intent, "Share Using"));
                eventHandled = true;
                break;

            case R.id.action_home:

                finish();
                eventHandled = true;
                break;

            case R.id.action_email_game_info:
                shareGameInfo();
                eventHandled = true;
                break;

            default:
                eventHandled = super.onOptionsItemSelected(item);
        }


        return eventHandled;
    }

    /**
     * Opens the mail chooser with the given subject and an empty body by delegating to
     * sendEmailHTML.
     */
    public void sendEmail(String subject) {
        Intent shareIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent1.putExtra(Intent.EXTRA_TEXT, "");
        Spanned emailBody = Html.fromHtml("");
        sendEmailHTML(subject, emailBody);
    }

    /**
     * Addresses the mail to the fixed feedback recipient with the given subject and styled body.
     * If no email app is installed, the ActivityNotFoundException is caught and shown as a toast.
     */
    public void sendEmailHTML(String subject, Spanned emailBody) {
        Intent shareIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent1.putExtra(Intent.EXTRA_TEXT, emailBody);
        try {
            startActivity(Intent.createChooser(shareIntent1, "Send email..."));

            Log.i("Sent  email...", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this,
                    "There is no email client installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
