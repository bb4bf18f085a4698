/*
 * Lets the user write an error report or a suggestion and post it as JSON to the server's system
 * comment endpoint. The intent's type extra picks one of three forms: a hymn comment, a hymn
 * suggested for a chosen day, or a general comment. The radio buttons set subType. The send button
 * checks the network and the message before a background task locks the form and posts. On success
 * the screen closes; on failure the form is unlocked for another try.
 */
package ldm.com.himnario.activity.general;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import ldm.com.himnario.R;
import ldm.com.himnario.model.common.Option;
import ldm.com.himnario.utils.HttpJsonPaser;
import ldm.com.himnario.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentSystemActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle, tvReference, tvSubsuggestionDay;
    private RadioButton rbError, rbSuggestion;
    private EditText etMessage;
    private ProgressBar progressBar;
    private Button bSend;
    private HttpJsonPaser httpJsonPaser;
    /**
     * type comes from the intent; subType is ERROR or SUGGESTION and is sent with every comment.
     */
    private String type, idHymnal, nameHymnal, subType;
    private Utils utils;
    private DatePicker dpSubsuggestionDay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_system);

        httpJsonPaser = new HttpJsonPaser();
        utils = new Utils(this);
        // Used when no radio button is clicked; the day suggestion overrides it.
        subType = "ERROR";

        tvTitle = findViewById(R.id.tv_title);
        tvReference = findViewById(R.id.tv_reference);
        tvSubsuggestionDay = findViewById(R.id.tv_subsuggestion_day);
        rbError = findViewById(R.id.rb_error);
        rbSuggestion = findViewById(R.id.rb_suggestion);
        dpSubsuggestionDay = findViewById(R.id.dp_subsuggestion_day);
        etMessage = findViewById(R.id.et_message);
        progressBar = findViewById(R.id.pb_comment_system);
        bSend = findViewById(R.id.b_send);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a type string. If it matches none of the three option
        // constants, no branch shapes the form.
        type = extras.getString("type");

        if(type.equals(Option.TYPE_HYMNAL)) {
            // Hymn-related types also read id and name extras, which go into the request's
            // reference object.
            idHymnal = extras.getString("id");
            nameHymnal = extras.getString("name");
            tvReference.setText(getResources().getString(R.string.navigation_drawer_himnal) + ": " + nameHymnal);
            tvTitle.setText(getResources().getString(R.string.system_comment_title));
            dpSubsuggestionDay.setVisibility(View.GONE);
            tvSubsuggestionDay.setVisibility(View.GONE);
            etMessage.setHint(getResources().getString(R.string.system_comment_hint));
            rbError.setOnClickListener(this);
            rbSuggestion.setOnClickListener(this);
        }
        else if(type.equals(Option.TYPE_HYMNAL_DAY)) {
            idHymnal = extras.getString("id");
            nameHymnal = extras.getString("name");
            tvReference.setText(getResources().getString(R.string.system_comment_subsuggestion_day_title) + ": " + nameHymnal);
            tvSubsuggestionDay.setVisibility(View.VISIBLE);
            rbError.setVisibility(View.GONE);
            rbSuggestion.setVisibility(View.GONE);
            etMessage.setHint(getResources().getString(R.string.system_comment_subsuggestion_day_hint));
            tvTitle.setVisibility(View.GONE);
            // The day form hides the radio buttons, so its sub-type is fixed here.
            subType = "SUGGESTION";

            Calendar c = Calendar.getInstance();
            // The earliest pickable moment is ten seconds before now, which keeps today
            // selectable.
            dpSubsuggestionDay.setMinDate(c.getTimeInMillis() - 10000);
            // Adds 86,400,000 milliseconds (24 × 60 × 60 × 1000) so the picker opens on tomorrow's
            // date.
            c.setTimeInMillis(c.getTimeInMillis() + (24 * 60 * 60 * 1000));
            dpSubsuggestionDay.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        else if(type.equals(Option.TYPE_GENNERAL)) {
            tvReference.setVisibility(View.GONE);
            tvTitle.setText(getResources().getString(R.string.system_comment_title));
            dpSubsuggestionDay.setVisibility(View.GONE);
            tvSubsuggestionDay.setVisibility(View.GONE);
            etMessage.setHint(getResources().getString(R.string.system_comment_hint));
            rbError.setOnClickListener(this);
            rbSuggestion.setOnClickListener(this);
        }

        progressBar.setVisibility(View.INVISIBLE);

        bSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rb_error:
                subType = "ERROR";
            break;
            case R.id.rb_suggestion:
                subType = "SUGGESTION";
            break;
            case R.id.b_send:
                // A send needs a connection and a non-empty message. Only entirely empty text is
                // rejected, so spaces alone pass.
                if(utils.isNetworkAvailable()) {
                    if(!etMessage.getText().toString().equals("")) {
                        SendAsync sendAsync = new SendAsync();
                        sendAsync.execute();
                    }
                    else {
                        etMessage.requestFocus();
                        utils.toas(getResources().getString(R.string.system_comment_no_description));
                    }
                } else {
                    utils.toas(getResources().getString(R.string.common_no_internet));
                    utils.openKeyboard();
                }
        }

    }

    private class SendAsync extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button and field stops a second send and keeps the message fixed while
            // the request runs.
            bSend.setEnabled(false);
            etMessage.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            JSONObject result;
            try {
                JSONObject param = new JSONObject();
                param.put("app", "LLDM_HB");
                param.put("type", type);
                param.put("subType", subType);
                param.put("message", etMessage.getText());

                // Both hymnal types send the song as reference; the day suggestion adds the picked
                // date. General comments send none.
                if (type.equals(Option.TYPE_HYMNAL)) {
                    param.put("reference", new JSONObject().put("hymnal", new JSONObject().put("_id", idHymnal).put("name", nameHymnal)));
                } else if (type.equals(Option.TYPE_HYMNAL_DAY)) {
                    param.put("reference", new JSONObject().put("hymnal", new JSONObject().put("_id", idHymnal).put("name", nameHymnal))
                            .put("date", String.format(Locale.US, "%04d-%02d-%02d", dpSubsuggestionDay.getYear(), dpSubsuggestionDay.getMonth() + 1, dpSubsuggestionDay.getDayOfMonth())));
                }

                result = httpJsonPaser.POST(param, "app/system-comment/save");
                // Success needs a non-null response whose success field is true; a missing field
                // or any exception counts as failure.
                if(result != null && result.has("success") && result.getBoolean("success")) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if(success) {
                utils.toas(getResources().getString(R.string.system_comment_success), Toast.LENGTH_LONG);
                finish();
            } else {
                utils.toas(getResources().getString(R.string.system_comment_error), Toast.LENGTH_LONG);
                bSend.setEnabled(true);
                etMessage.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
