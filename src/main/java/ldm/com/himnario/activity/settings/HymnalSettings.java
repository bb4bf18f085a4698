/*
 * Lets the user adjust how hymn lyrics are shown (font, font size, line height and content width)
 * and previews the result in a WebView before saving. onCreateView loads the stored
 * HymnalSettingsConfig through ConfigHymnalDAO and seeds the spinner and seek bars from it. Its
 * listeners write each change into that same in-memory config and call applyChanges to refresh the
 * labels and the preview. Nothing is persisted until the save button writes the config back
 * through the DAO and notifies the host Activity through OnHymnalConfigInteractionListener, which
 * onAttach picks up.
 */
package ldm.com.himnario.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ldm.com.himnario.R;
import ldm.com.himnario.model.settings.HymnalSettingsConfig;
import ldm.com.himnario.persistence.config.ConfigHymnalDAO;

/**
 * {@link HymnalSettings}
 * Hymnal configuration class to handle the event and save the configuration
 *
 */
public class HymnalSettings extends Fragment {

    /**
     * Working copy of the settings: every listener edits it, and the save button persists it as a
     * whole.
     */
    private HymnalSettingsConfig hymnalSettingsConfig;
    private Spinner sFonts;
    private WebView wvPreview;
    private TextView tvFontSize;
    private TextView tvLineHeight;
    private TextView tvSizeContent;
    private SeekBar sbFontSize;
    private SeekBar sbLineHeight;
    private SeekBar sbSizeContent;
    private Button bSave;
    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach.
     */
    private OnHymnalConfigInteractionListener mListener;
    private ConfigHymnalDAO configHymnalDAO;
    /**
     * Font file names from fonts_file_array, looked up by the spinner position from fonts_array,
     * so both arrays must keep the same order and length.
     */
    private String fontArrayFiles[];


    /**
     * Returns a fragment carrying an empty argument Bundle; all state is loaded later in
     * onCreateView.
     */
    public static HymnalSettings newInstance(String param1, String param2) {
        HymnalSettings fragment = new HymnalSettings();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HymnalSettings() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hymnal_settings, container, false);

        sFonts = v.findViewById(R.id.s_fonts);
        wvPreview = v.findViewById(R.id.wv_preview);
        tvFontSize = v.findViewById(R.id.tv_size_font);
        tvLineHeight = v.findViewById(R.id.tv_line_height);
        tvSizeContent = v.findViewById(R.id.tv_size_content);
        sbFontSize = v.findViewById(R.id.sb_size_font);
        sbLineHeight = v.findViewById(R.id.sb_line_height);
        sbSizeContent = v.findViewById(R.id.sb_size_content);
        bSave = v.findViewById(R.id.b_save);
        // The DAO and the font array need the Activity and its resources, so they are set up here,
        // before the stored config is read and applied to the controls.
        configHymnalDAO = new ConfigHymnalDAO(getActivity());
        fontArrayFiles = getResources().getStringArray(R.array.fonts_file_array);
        hymnalSettingsConfig = configHymnalDAO.getConfig();

        // The preview gets JavaScript, zoom and UTF-8 text encoding; the sample lyrics contain
        // accented characters.
        WebSettings webSettings = wvPreview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.fonts_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sFonts.setAdapter(adapter);

        // Seek bars hold the raw stored values, while the labels add an offset, e.g. a stored font
        // size of 4 shows as 5.
        sbFontSize.setProgress(hymnalSettingsConfig.getFontSize());
        sbLineHeight.setProgress(hymnalSettingsConfig.getLineHeight());
        sbSizeContent.setProgress(hymnalSettingsConfig.getSizeContent());

        tvFontSize.setText("" + (hymnalSettingsConfig.getFontSize() + 1));
        tvLineHeight.setText("" + (hymnalSettingsConfig.getLineHeight() + 1));
        tvSizeContent.setText("" + hymnalSettingsConfig.getSizeContent());

        // The spinner position is the stored font index; the initial selection normally also fires
        // onItemSelected, which builds the first preview.
        sFonts.setSelection(hymnalSettingsConfig.getFont());

        sFonts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                hymnalSettingsConfig.setFont(i);
                applyChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The config is updated only when the drag ends, so the preview reloads once per
            // gesture rather than on every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hymnalSettingsConfig.setFontSize(seekBar.getProgress());
                applyChanges();
            }
        });

        sbLineHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hymnalSettingsConfig.setLineHeight(seekBar.getProgress());
                applyChanges();
            }
        });

        sbSizeContent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hymnalSettingsConfig.setSizeContent(seekBar.getProgress());
                applyChanges();
            }
        });

        // Persists the edited config, shows a confirmation toast and tells the host Activity; this
        // relies on mListener having been set in onAttach.
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configHymnalDAO.update(hymnalSettingsConfig);
                Toast.makeText(getActivity(),"Cambios guardados", Toast.LENGTH_SHORT).show();
                mListener.onSaveConfig();
            }
        });
        return v;
    }

    /**
     * Apply changes at the config options, update web view.
     */
    private void applyChanges(){
        // Label offsets: font size and line height are shown one higher than the stored value, and
        // content width as stored*10+200, so a stored 30 displays 500.
        tvFontSize.setText("" + (hymnalSettingsConfig.getFontSize() + 1));
        tvLineHeight.setText("" + (hymnalSettingsConfig.getLineHeight() + 1));
        tvSizeContent.setText("" + (hymnalSettingsConfig.getSizeContent() * 10 + 200));

        // HTML template with tokens that the replace calls below fill in; the font is loaded as a
        // TrueType file through @font-face.
        String webContent = "<html>" +
                "<head>" +
                "<title>LLDM Himnario</title>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0;\"/>" +
                "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/>" +
                "<style>" +
                "@charset \"UTF-8\";" +
                " @font-face {" +
                " font-family: \"FontTTF\";" +
                " src: url(<FONT>.ttf)" +
                " format(\"truetype\");" +
                " }" +
                "body {" +
                " width: 100%;" +
                " height: 100%;" +
                " padding: 0;" +
                " margin: 0;" +
                " background-color: #F0EEE3" +
                " }" +
                ".lyrics {" +
                " margin: 0 auto;" +
                "line-height: 1.<LINE-HEIGHT>;" +
                " margin-top: 15px;" +
                " text-align: center;" +
                " font-family: \"FontTTF\";" +
                " width: <SIZE-CONTENT>px;" +
                "font-size: <FONT-SIZE>px;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body><div class=\"lyrics\">" +
                "<CONTENT>" +
                "</div></body>" +
                "</html>";

        // Fixed sample verse, used only to show what the current settings look like.
        String bodySample = "<strong>CORO</strong><br/>\n" +
                "  A Jehová canta mi alma<br/>\n" +
                "  Porque en Él la calma pudo encontrar;<br/>\n" +
                "  A Jehová elevo este canto,<br/>\n" +
                "  Porque siendo Él santo me dio santidad;<br/>\n" +
                "  Para Él son mis canciones,<br/>\n" +
                "  Llenas de ilusiones con integridad;<br/>\n" +
                "   Para Él he de vivir,<br/>\n" +
                "  Porque ha prometido morar en mí.<br/>";

        // Each token is filled by plain string substitution. Line height is spliced after "1.", so
        // a stored 5 yields line-height 1.5 and a stored 12 yields 1.12. Font size becomes
        // stored+10 px, e.g. 4 gives 14px. Width is stored*10+200 px, e.g. 30 gives 500px.
        webContent = webContent.replace("<CONTENT>", bodySample);
        webContent = webContent.replace("<FONT>", fontArrayFiles[hymnalSettingsConfig.getFont()]);
        webContent = webContent.replace("<SIZE-CONTENT>", ""+ (hymnalSettingsConfig.getSizeContent() * 10 + 200));
        webContent = webContent.replace("<LINE-HEIGHT>", ""+ (hymnalSettingsConfig.getLineHeight()));
        webContent = webContent.replace("<FONT-SIZE>", ""+ (hymnalSettingsConfig.getFontSize() + 10));

        // The asset base URL lets the relative url(<font>.ttf) in @font-face resolve to a file
        // under assets/html.
        wvPreview.loadDataWithBaseURL("file:///android_asset/html/",webContent, "text/html", "utf-8", null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host Activity that implements the interface is kept as the listener; otherwise
        // mListener stays null.
        if (context instanceof OnHymnalConfigInteractionListener) {
            mListener = (OnHymnalConfigInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host Activity to react after the settings have been saved.
     */
    public interface OnHymnalConfigInteractionListener {
        void onSaveConfig();
    }
}
