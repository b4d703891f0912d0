/*
 * Entry screen that collects four player names and three point rates, checks them, and starts the
 * calculator activity with them as extras. onCreate binds the fields and sets a per-field check on
 * the keyboard Next action. gotoCalculatorActivity runs every check on each press of Next, marks
 * bad fields with errors, and starts the calculator only when all checks pass.
 */
package com.tortevik.callbreak;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortevik.Constants;
import com.tortevik.marriagegame.MarriageCalculatorActivity;
import com.tortevik.marriagegame.R;

public class CallBreakMainActivity extends AppCompatActivity {
    /**
     * Four name fields; index 0 to 3 matches txtPlayerName1 to txtPlayerName4.
     */
    EditText[] guiPlayerNames;
    EditText guiPointRate2 ;
    EditText guiPointRate3 ;
    EditText guiPointRate4 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_callbreak_entry);

        guiPlayerNames = new EditText[4];

        guiPointRate2 = (EditText) findViewById(R.id.txtRate2);
        guiPointRate3 = (EditText)findViewById(R.id.txtRate3);
        guiPointRate4 = (EditText)findViewById(R.id.txtRate4);

        guiPlayerNames[0] = (EditText)findViewById(R.id.txtPlayerName1);
        guiPlayerNames[1] = (EditText)findViewById(R.id.txtPlayerName2);
        guiPlayerNames[2] = (EditText)findViewById(R.id.txtPlayerName3);
        guiPlayerNames[3] = (EditText)findViewById(R.id.txtPlayerName4);

        for (int i = 0; i <4 ; i++) {
            // A final copy of i, so each listener keeps its own field index.
            final int j=i;
            guiPlayerNames[j].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch(actionId) {
                        case EditorInfo.IME_ACTION_NEXT:
                            // A blank name is flagged, but the focus still moves on because the
                            // listener returns false.
                            if (guiPlayerNames[j].getText().toString().trim().isEmpty())
                                guiPlayerNames[j].setError("Cannot be empty");
                            break;
                        case EditorInfo.IME_ACTION_DONE:
                            break;
                        default:
                    }

                    // Returning false leaves the action unconsumed, so the default IME behaviour
                    // still runs.
                    return false;
                }
            });
        }
        Button nextButton = (Button) findViewById(R.id.buttonNext);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCalculatorActivity();
            }
        });
    }

    private void gotoCalculatorActivity() {
        Intent intent = new Intent(this, MarriageCalculatorActivity.class);

        String[] playerNames ;
        StringBuilder sb = new StringBuilder();
        boolean valid = true;
        // Starting at -1 means a failed parse also fails the positive-rate check below.
        int pointRate2 = -1, pointRate3=-1, pointRate4=-1;

        playerNames = new String[4];

        for (int i = 0; i < 4; i++) {
            // Trimming makes whitespace-only names count as empty, and stored names are trimmed.
            String name = guiPlayerNames[i].getText().toString().trim();
            if (name.isEmpty()) {
                guiPlayerNames[i].setError("Cannot be empty.");
               valid = false;
            } else {
                playerNames[i] = name;
            }
        }

        try {
            pointRate2 = Integer.parseInt(guiPointRate2.getText().toString());
        } catch (NumberFormatException nfe) {
            guiPointRate2.setError("Must be a whole number");
            valid=false;
        }

        try {
            pointRate3 = Integer.parseInt(guiPointRate3.getText().toString());
        } catch (NumberFormatException nfe) {
            guiPointRate3.setError("Must be a whole number");
            valid=false;
        }

        try {
            pointRate4 = Integer.parseInt(guiPointRate4.getText().toString());
        } catch (NumberFormatException nfe) {
            guiPointRate4.setError("Must be a whole number");
            valid=false;
        }

        // Rates must all be positive and non-decreasing, pointRate2 <= pointRate3 <= pointRate4:
        // 1, 2, 2 passes, while 2, 1, 3 fails, and so does any non-numeric field left at -1.
        if (!(pointRate2 > 0 && pointRate3 > 0 && pointRate4 > 0) || pointRate2 > pointRate3 || pointRate3 > pointRate4 ) {
            sb.append("Rate must be greater than 0.");
            valid=false;
        }

        if (!valid) {
            // The dialog appears only when the rate check failed; a blank name alone shows only
            // its field error.
            if (!sb.toString().isEmpty()) {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                dlgAlert.setMessage(sb.toString());
                dlgAlert.setTitle("Invalid inputs");
                dlgAlert.setCancelable(true);
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                dlgAlert.create().show();
            }
        } else {
            // The calculator receives the names under PLAYERNAMES and each rate under its own key.
            intent.putExtra(Constants.PLAYERNAMES, playerNames);
            intent.putExtra("pointRate2", pointRate2);
            intent.putExtra("pointRate3", pointRate3);
            intent.putExtra("pointRate4", pointRate4);
            startActivity(intent);
        }
    }
}
