/*
 * Base helper for every DAO shown here. It extends SQLiteAssetHelper to open the bundled
 * bible11.db database at schema version 10, keeping the file in the app's external files
 * directory.
 */
package ldm.com.himnario.persistence.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import ldm.com.himnario.model.bible.Verse;
import ldm.com.himnario.model.hymnal.Song;
import ldm.com.himnario.model.settings.HymnalSettingsConfig;

public class AdminDAO extends SQLiteAssetHelper {

    //instancia de la base de datos
    protected SQLiteDatabase database;

    private HymnalSettingsConfig hymnalSettingsConfig = null;

    private List<Song> songs = null;

    private List<Verse> markersBible = null;
    private List<Verse> lastBible = null;
    protected Context context;

    public AdminDAO (Context context){
        super(context, "bible11.db", context.getExternalFilesDir(null).getAbsolutePath(), null, 10);
        this.context = context;
    }

    /**
     * Subclasses call this before each query; it reassigns the shared database field that their
     * rawQuery and execSQL calls use.
     */
    public void open(){
        database = this.getWritableDatabase();
    }

    /**
     * Closing the helper also closes the database opened by open(), which is why subclasses call
     * this in finally after each open().
     */
    public void cerrar(){
        close();
    }

    public void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
