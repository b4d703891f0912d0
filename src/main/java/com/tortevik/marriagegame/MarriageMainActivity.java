/*
 * Entry screen for a Marriage game. It collects the player count (2 to 6), the player names, a
 * per-point rate and the seen and unseen point values. Once they pass validation, it hands them to
 * MarriageCalculatorActivity as intent extras. The radio group and setNumPlayers keep each other
 * in step: a radio change calls setNumPlayers, which shows only the first N name fields and checks
 * the matching radio only when it is unchecked, so the two never call each other in a loop. The
 * action bar menu offers home, a store page, feedback by email, sharing and an about box.
 */
package com.tortevik.marriagegame;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevik.MenuHandling;

public class MarriageMainActivity extends AppCompatActivity {
    /**
     * guiLabels[i] labels guiPlayerNames[i], and guiNumPlayers[k] is the radio for k+2 players.
     */
    TextView[] guiLabels;
    RadioButton[] guiNumPlayers;
    EditText[] guiPlayerNames;
    EditText guiPointRate, guiSeenPoints, guiunseenPoints;
    /**
     * -1 means no count has been chosen yet, and gotoCalculatorActivity rejects any value below 2.
     */
    int numPlayers = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marriage_entry);

        guiPointRate = (EditText) findViewById(R.id.txtRate) ;
        guiSeenPoints = (EditText) findViewById(R.id.txtSeen);
        guiunseenPoints = (EditText) findViewById(R.id.txtUnseen);

        guiPlayerNames = new EditText[6];
        guiLabels = new TextView[6];
        guiNumPlayers = new RadioButton[6];

        guiPlayerNames[0] = (EditText) findViewById(R.id.txtPlayerName1);
        guiPlayerNames[1] = (EditText) findViewById(R.id.txtPlayerName2);
        guiPlayerNames[2] = (EditText) findViewById(R.id.txtPlayerName3);
        guiPlayerNames[3] = (EditText) findViewById(R.id.txtPlayerName4);
        guiPlayerNames[4] = (EditText) findViewById(R.id.txtPlayerName5);
        guiPlayerNames[5] = (EditText) findViewById(R.id.txtPlayerName6);

        guiLabels[0] = (TextView) findViewById(R.id.m_lbl1);
        guiLabels[1] = (TextView) findViewById(R.id.m_lbl2);
        guiLabels[2] = (TextView) findViewById(R.id.m_lbl3);
        guiLabels[3] = (TextView) findViewById(R.id.m_lbl4);
        guiLabels[4] = (TextView) findViewById(R.id.m_lbl5);
        guiLabels[5] = (TextView) findViewById(R.id.m_lbl6);
        // Only five radios exist, for 2 to 6 players, so guiNumPlayers[5] stays null.
        guiNumPlayers[0] = (RadioButton) findViewById(R.id.radioNum2);
        guiNumPlayers[1] = (RadioButton) findViewById(R.id.radioNum3);
        guiNumPlayers[2] = (RadioButton) findViewById(R.id.radioNum4);
        guiNumPlayers[3] = (RadioButton) findViewById(R.id.radioNum5);
        guiNumPlayers[4] = (RadioButton) findViewById(R.id.radioNum6);

        //Set listeners
        for (int i = 0; i < guiPlayerNames.length; i++) {
            // The copy j lets each anonymous listener keep its own field index.
            final int j = i;
            guiPlayerNames[j].setOnEditorActionListener( new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // When the keyboard's Next action fires on an empty name, the field is
                    // flagged. Returning false still lets the default handling move focus to the
                    // next field.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (guiPlayerNames[j].getText().toString().trim().isEmpty()) {
                            guiPlayerNames[j].setError("Cannot be empty");
                        }
                    }
                    return false;
                }
            });
        }

        // Runs before the radio listener is registered, so checking radioNum4 here sets the
        // default of four players without a listener callback.
        setNumPlayers(4);

        Button nextButton = (Button) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoCalculatorActivity();
            }
        });

        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId other than these five leaves the count unchanged.
                switch (checkedId) {
                    case R.id.radioNum2:
                        setNumPlayers(2);
                        break;
                    case R.id.radioNum3:
                        setNumPlayers(3);
                        break;
                    case R.id.radioNum4:
                        setNumPlayers(4);
                        break;
                    case R.id.radioNum5:
                        setNumPlayers(5);
                        break;
                    case R.id.radioNum6:
                        setNumPlayers(6);
                        break;
                }
            }
        });
        // Hides any soft keyboard that is already up when the screen opens.
        hideKeyBoard();
    }

    /**
     * Any positive count must be 2 to 6, because it indexes guiNumPlayers at count minus 2. A
     * count of 1 would index -1.
     */
    private void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        if (this.numPlayers>0) {
            // When this runs from the change listener, the radio is already checked, so setChecked
            // is skipped and the listener does not fire a second time.
            if (!guiNumPlayers[numPlayers-2].isChecked()) {
                guiNumPlayers[numPlayers-2].setChecked(true);
            }
        }
        // A negative count disables all six fields and labels but leaves their visibility as it
        // was.
        if (numPlayers<0){
            for(int i =0; i < 6; i++){
                guiPlayerNames[i].setEnabled(false);
                guiLabels[i].setEnabled(false);
            }

        }
        else {
            // For a count of 3, fields 0 to 2 are shown and enabled, and fields 3 to 5 become
            // GONE. Hidden fields keep their text and their enabled state.
            for(int i =0; i < 6; i++) {
                if (i < numPlayers) {
                    guiPlayerNames[i].setVisibility(View.VISIBLE);
                    guiLabels[i].setVisibility(View.VISIBLE);
                    guiPlayerNames[i].setEnabled(true);
                    guiLabels[i].setEnabled(true);
                }
                else{
                    guiPlayerNames[i].setVisibility(View.GONE);
                    guiLabels[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void hideKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gathers every validation problem before deciding. Empty names are only marked on the field
     * with setError and are not added to sb, so when the names are the only problem the dialog is
     * skipped and only the field errors show.
     */
    private void gotoCalculatorActivity() {
        Intent intent  = new Intent(this, MarriageCalculatorActivity.class);
        StringBuilder sb = new StringBuilder();
        boolean valid = true;

        String [] playerNames=null;
        int pointRate=-1, seenPoint=-1, unseenPoint=-1;
        if(numPlayers<2) {
            sb.append("Number of players is not selected!\n");
            valid = false;
        }
        else {

            playerNames = new String[numPlayers];
            // Only the visible first numPlayers fields are checked, and text in hidden fields is
            // ignored.
            for(int i=0; i<numPlayers; i++) {
                String name = guiPlayerNames[i].getText().toString().trim();
                if(name.isEmpty()){
                    guiPlayerNames[i].setError("Cannot be empty.");
                    valid = false;
                }
                else{
                    playerNames[i] = name;
                }
            }
            // An empty or non-integer entry stops parsing at that field and leaves the remaining
            // values at -1, producing a single message. Negative numbers are accepted.
            try {
                pointRate = Integer.parseInt(guiPointRate.getText().toString());
                seenPoint = Integer.parseInt(guiSeenPoints.getText().toString());
                unseenPoint = Integer.parseInt(guiunseenPoints.getText().toString());
            }catch(NumberFormatException e) {
                sb.append("Rate/Points must be whole numbers.\n");
                valid = false;
            }
        }
        if (!valid) {
            if(!sb.toString().isEmpty()) {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);

                dlgAlert.setMessage(sb.toString());
                dlgAlert.setTitle("Invalid inputs");
                dlgAlert.setCancelable(true);
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { } //Dismiss

                        }
                );
                dlgAlert.create().show();
            }
        }
        else {
            // The receiving activity must read these same keys: a String array and three ints.
            intent.putExtra("playerNames",playerNames);
            intent.putExtra("pointRate", pointRate);
            intent.putExtra("seenPoint", seenPoint);
            intent.putExtra("unseenPoint", unseenPoint);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Each handled item sets result to true. Unknown items go to the superclass.
        switch(item.getItemId()) {
            case R.id.action_home:
                finish();
                result = true;
                break;
            case R.id.action_rate:
                // Tries the store app's market URI first, and falls back to the web page when no
                // app can handle that URI.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortevik.taascalculator")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortevik.taascalculator")));

                }
                result = true;
                break;
            case R.id.action_feedback:
                sendEmail("Suggestions- Taas Calculator Android");
                result = true;
                break;
            case R.id.action_share:
                // A plain-text share offered through a chooser, so the user picks the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tortevik.taascalculator");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Check out 'TAAS Calculator' at Play Store! ");
                startActivity(Intent.createChooser(intent, "Share Using"));
                result = true;
                break;
            case R.id.action_about:
                MenuHandling.handleAbout(this);
                result  = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Delegates to sendEmailHTML with an empty HTML body.
     */
    public void sendEmail(String subject) {
        Intent shareIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","feedback@example.com", null));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent1.putExtra(Intent.EXTRA_TEXT, "");

        Spanned emailBody = Html.fromHtml("");
        sendEmailHTML(subject, emailBody);
    }

    public void sendEmailHTML(String subject, Spanned emailBody) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. When no app can take
        // it, the user gets a toast instead of a crash.
        Intent shareIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","feedback@example.com", null));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent1.putExtra(Intent.EXTRA_TEXT, emailBody);

        try{
            startActivity(Intent.createChooser(shareIntent1, "Compose Email..."));
            Log.i("Sent  email...", "");
        }
        catch(ActivityNotFoundException e) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen.
        finish();
    }

}
