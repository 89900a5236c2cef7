/*
 * Reads and writes a local SQLite catalogue of photo categories, photo files, presets, related
 * apps, settings and saved download images, and turns query rows into the app's model objects.
 * Most readers first call hasTables and return an empty result, 0 or null when fewer than two
 * tables exist. They then open the database through the helper, run one rawQuery, map each row,
 * and close the cursor and the database. Photo listings call getSetting for a thumbnail base
 * before reading their own rows, and getSetting leaves that shared database open. The write
 * methods each open the database, apply one insert, update or delete, and close it.
 */
package photoframe.photoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import photoframe.photoeditor.model.DownloadableItem;
import photoframe.photoeditor.model.PhotoType;
import photoframe.photoeditor.model.PresetsModel;
import photoframe.photoeditor.model.PromoItem;
import photoframe.photoeditor.model.ThumbnailData;

public final class PhotoDatabase extends SQLiteOpenHelper {
    /**
     * Holds the database file name and schema version that the constructor passes to
     * SQLiteOpenHelper; the single instance is the only way to read them.
     */
    public static final class DatabaseConfig {
        public static final DatabaseConfig instance;
        /**
         * Schema version handed to SQLiteOpenHelper; a stored database with a different version
         * routes to onUpgrade or onDowngrade, and both only check their argument.
         */
        private static int version;
        private static String dbName;

        static {
            version = 2;
            dbName = "photo_frame_new.db";
            instance = new DatabaseConfig();
            version = 2;
            dbName = "photo_frame_new.db";
        }

        private DatabaseConfig() {
        }

        public final String getDbName() {
            return dbName;
        }

        public final int getVersion() {
            return version;
        }
    }

    /**
     * Creates the helper without opening anything; the file is opened lazily by the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public PhotoDatabase(Context context) {
        super(context, DatabaseConfig.instance.getDbName(), null, DatabaseConfig.instance.getVersion());
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * Counts every table listed in sqlite_master, so opening here also creates the file if needed;
     * onCreate adds no tables, so a new file does not pass this check.
     */
    public final boolean hasTables() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        int count = cursor.getCount();
        cursor.close();
        // Needs at least two tables, so a file listing a single table counts as empty and all
        // guarded readers fall back to their empty results.
        return count > 1;
    }

    /**
     * Needs an existing id: the cursor position after moveToFirst is not checked, so when no row
     * matches, the column reads throw instead of returning an empty result.
     */
    public final PhotoType getPhotoFileById(int id, int photoType) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from photo_file where id = " + id + ";", null);
        // Fetched before the row is read; getSetting reuses the helper's database and leaves it
        // open, so the cursor above stays usable.
        String thumb_base = getSetting("package_thumb_img");

        // The photoType argument becomes the item's type unchanged, because this query does not
        // join photo_category.
        cursor.moveToFirst();

        PhotoType item = new PhotoType(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("photo_cat_id")),
                cursor.getString(cursor.getColumnIndex("title")),
                thumb_base + "420x300/" + cursor.getString(cursor.getColumnIndex("image")),
                cursor.getString(cursor.getColumnIndex("file")),
                cursor.getInt(cursor.getColumnIndex("is_new")),
                cursor.getInt(cursor.getColumnIndex("is_downloaded")),
                photoType
        );

        cursor.close();
        db.close();

        return item;
    }

    /**
     * Opening for write creates or opens the file first, so the returned path always names the
     * file the helper uses.
     */
    public final String getDbPath() {
        SQLiteDatabase db = getWritableDatabase();
        Intrinsics.checkExpressionValueIsNotNull(db, "writableDatabase");
        String path = db.getPath();
        Intrinsics.checkExpressionValueIsNotNull(path, "writableDatabase.path");
        return path;
    }

    /**
     * Returns the newest created_at or updated_at across five tables, as a string; the starting
     * value "" is returned only if the query yields no row at all.
     */
    public final String getLastUpdated() {
        String lud = "";

        SQLiteDatabase db = getReadableDatabase();
        // Each inner SELECT gives one row of per-table maxima, and the outer MAX(lcd, lud) keeps
        // the larger of the two for that table. With a created max of 5 and an updated max of 7,
        // that table yields 7, and ORDER BY DESC LIMIT 1 keeps the largest of the five. A table
        // with no rows gives NULL, because SQLite's multi-argument MAX returns NULL when any
        // argument is NULL, and NULLs sort last under DESC. Values are compared as stored, so
        // timestamps must sort in time order in their stored form. All five tables must exist,
        // since there is no hasTables guard.
        Cursor cursor = db.rawQuery("" +
                "SELECT MAX(lcd, lud) as lud FROM(" +

                " SELECT MAX(photo_category.created_at) AS lcd, " +
                "MAX(photo_category.updated_at) AS lud" +
                " FROM photo_category" +
                " UNION" +
                " SELECT MAX(photo_file.created_at) AS lcd, " +
                "MAX(photo_file.updated_at) AS lud" +
                " FROM photo_file" +
                " UNION" +
                " SELECT MAX(presets.created_at) AS lcd, " +
                "MAX(presets.updated_at) AS lud" +
                " FROM presets" +
                " UNION" +
                " SELECT MAX(related_app.created_at) AS lcd, " +
                "MAX(related_app.updated_at) AS lud" +
                " FROM related_app" +
                " UNION" +
                " SELECT MAX(settings.created_at) AS lcd, " +
                "MAX(settings.updated_at) AS lud" +
                " FROM settings" +

                " ) AS cbs ORDER BY lud DESC LIMIT 1", null);

        // The aggregates always produce rows, so this branch is normally taken; when every table
        // is empty, the value read is SQL NULL and the method returns null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            lud = cursor.getString(cursor.getColumnIndex("lud"));
        }

        cursor.close();
        db.close();

        return lud;
    }

    /**
     * Gives 1 when at least one photo_download row refers to the file and 0 otherwise, including
     * when the tables are absent.
     */
    public final int hasDownload(int photoFileId) {
        if (!hasTables()) return 0;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select photo_file_id from photo_download where photo_file_id = " + photoFileId, null);

        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        int count = cursor.getCount();

        cursor.close();
        db.close();

        return (count == 0) ? 0 : 1;
    }

    /**
     * Lists files that have saved downloads, sorted by title; the list holds PhotoType objects
     * even though it is typed for Object.
     */
    public final ArrayList<Object> getDownloadedPhotos() {
        ArrayList<Object> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();
        // The condition pd.photo_file_id = pf.id turns the second LEFT JOIN into an inner match,
        // so a file must have a download row and also be flagged is_downloaded = 1. GROUP BY pf.id
        // collapses several download rows for the same file into one entry. A file with no
        // category row is dropped, because NULL != 6 is not true in SQL.
        Cursor cursor =  db.rawQuery("" +
                "select pf.*,pc.photo_type from photo_file as pf\n" +
                "LEFT JOIN photo_category as pc ON pf.photo_cat_id = pc.id\n" +
                "LEFT JOIN photo_download as pd ON pd.photo_file_id = pf.id\n" +
                "where  pf.status = 1 AND  pf.is_downloaded = 1 AND pc.photo_type != 6 AND pc.photo_type != 7\n" +
                "AND pf.status = 1 AND pd.photo_file_id = pf.id\n" +
                "GROUP BY pf.id order by pf.title asc" +
                ";", null);

        // Every image is built as base + "420x300/" + image; with base "thumbs/" and image "a.png"
        // the result is "thumbs/420x300/a.png". A stored NULL base or image appears as the text
        // "null".
        String thumb_base = getSetting("package_thumb_img");

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int photo_cat_id = cursor.getInt(cursor.getColumnIndex("photo_cat_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String image = thumb_base + "420x300/" + cursor.getString(cursor.getColumnIndex("image"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                int is_new = cursor.getInt(cursor.getColumnIndex("is_new"));
                int is_downloaded = cursor.getInt(cursor.getColumnIndex("is_downloaded"));
                int photo_type = cursor.getInt(cursor.getColumnIndex("photo_type"));

                PhotoType item = new PhotoType(
                        id,
                        photo_cat_id,
                        title,
                        image,
                        file,
                        is_new,
                        is_downloaded,
                        photo_type
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Lists active files flagged is_new = 1, newest updated_at first, leaving out category types 6
     * and 7.
     */
    public final ArrayList<PhotoType> getNewPhotos() {
        ArrayList<PhotoType> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();
        // As in getDownloadedPhotos, a file whose category is missing has a NULL photo_type, which
        // fails both != tests, so the file is left out.
        Cursor cursor = db.rawQuery("select pf.*,pc.photo_type from photo_file as pf LEFT JOIN " +
                "photo_category as pc ON pf.photo_cat_id = pc.id where pc.photo_type != 6 AND " +
                "pc.photo_type != 7 AND pf.status = 1 AND pf.is_new = 1 order by pf.updated_at DESC;", null);

        String thumb_base = getSetting("package_thumb_img");

        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        // The count check is redundant with moveToFirst, but either one being false skips mapping
        // and returns the empty list.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int photo_cat_id = cursor.getInt(cursor.getColumnIndex("photo_cat_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String image = thumb_base + "420x300/" + cursor.getString(cursor.getColumnIndex("image"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                int is_new = cursor.getInt(cursor.getColumnIndex("is_new"));
                int is_downloaded = cursor.getInt(cursor.getColumnIndex("is_downloaded"));
                int photo_type = cursor.getInt(cursor.getColumnIndex("photo_type"));

                PhotoType item = new PhotoType(
                        id,
                        photo_cat_id,
                        title,
                        image,
                        file,
                        is_new,
                        is_downloaded,
                        photo_type
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Creates no schema, so the tables exist only if the database file already holds them;
     * hasTables is how callers detect this.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    /**
     * Does nothing beyond the null check, so a version change leaves the stored tables and data as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. Routing here to the no-op upgrade lets an
     * older schema version open without error.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");

        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Runs on every open, after any create or upgrade step.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");

        super.onOpen(db);

        // Keeps SQLite in rollback-journal mode, so committed data lives in the main file that
        // getDbPath names rather than also in a separate -wal file.
        db.disableWriteAheadLogging();
    }

    /**
     * Returns active presets whose category is also active, in random order; limit 0 means no
     * LIMIT clause, so every matching preset comes back shuffled.
     */
    public final ArrayList<Object> getRandomPresets(int limit) {
        ArrayList<Object> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();

        String query = "select pr.*,pc.photo_type from presets as pr left join photo_category as pc \n" +
                "on pc.id = pr.photo_category_id where pc.status = 1 AND pr.status = 1 ORDER BY random()";

        // A negative limit is also appended; SQLite treats a negative LIMIT as no limit.
        if (limit != 0) query += " limit " + limit + " ";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                int photo_category_id = cursor.getInt(cursor.getColumnIndex("photo_category_id"));
                int photo_file_id = cursor.getInt(cursor.getColumnIndex("photo_file_id"));
                String file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int photo_type = cursor.getInt(cursor.getColumnIndex("photo_type"));

                PresetsModel item = new PresetsModel(
                        id,
                        thumb,
                        photo_category_id,
                        photo_file_id,
                        file_name,
                        status,
                        photo_type
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    // applies the default arguments flagged in mask
    public static ArrayList getRandomPresets$default(PhotoDatabase photoDatabase, int limit, int mask, Object o) {
        // Bit 1 of mask selects the default limit of 0; mask 1 with limit 9 still queries with 0
        // and returns all presets.
        return photoDatabase.getRandomPresets((mask & 1) != 0 ? 0 : limit);
    }

    /**
     * Passes mask 1, so the no-argument form returns every active preset in random order.
     */
    public final ArrayList<Object> getRandomPresets() { return getRandomPresets$default(this, 0, 1, null); }

    // applies the default arguments flagged in mask
    public static ArrayList getRandomCategoryItems$default(PhotoDatabase photoDatabase, int photoType, int limit, int mask, Object o) {
        // Bit 2 of mask replaces limit with 0, which leaves the LIMIT clause out.
        return photoDatabase.getRandomCategoryItems(photoType, (mask & 2) != 0 ? 0 : limit);
    }

    /**
     * Uses mask 2, so limit becomes 0 and all matching categories and type-8 files come back
     * shuffled.
     */
    public final ArrayList<Object> getRandomCategoryItems(int photoType) { return getRandomCategoryItems$default(this, photoType, 0, 2, null); }

    /**
     * Lists active files in categories of the given type; photoCategoryId 0 means any category. No
     * ORDER BY is given, so row order is whatever SQLite returns.
     */
    public final ArrayList<Object> getPhotosByType(int photoType, int photoCategoryId) {
        ArrayList<Object> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();

        String query = "select pf.* from photo_file as pf\n" +
                "LEFT JOIN photo_category as pc ON pf.photo_cat_id = pc.id\n" +
                "where pc.photo_type = " + photoType + " AND pf.status = 1 " ;

        // A nonzero id narrows the list to one category within the type; the id is still matched
        // only within the given type.
        if (photoCategoryId != 0) query += " AND pf.photo_cat_id = " + photoCategoryId;

        Cursor cursor = db.rawQuery(query, null);
        String thumb_base = getSetting("package_thumb_img");

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int photo_cat_id = cursor.getInt(cursor.getColumnIndex("photo_cat_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String image = thumb_base + "420x300/" + cursor.getString(cursor.getColumnIndex("image"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                int is_new = cursor.getInt(cursor.getColumnIndex("is_new"));
                int is_downloaded = cursor.getInt(cursor.getColumnIndex("is_downloaded"));

                // The item's type is the argument, not a column, because only pf.* is selected.
                PhotoType item = new PhotoType(
                        id,
                        photo_cat_id,
                        title,
                        image,
                        file,
                        is_new,
                        is_downloaded,
                        photoType
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Picks one random downloaded file of the given type and returns all of its photo_download
     * rows, one per saved variant.
     */
    public final ArrayList<ThumbnailData> getDownloadsByType(int photoType) {
        ArrayList<ThumbnailData> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();

        // The subquery yields one id, or NULL when no downloaded file of that type exists.
        // Equality with NULL matches nothing, so the list is then empty. The column name
        // oriantance is spelled as it is stored in the table.
        Cursor cursor = db.rawQuery("SELECT * FROM  photo_download as pd WHERE  pd.photo_file_id = (\n" +
                "\tselect pf.id from photo_file as pf\n" +
                "\tleft join photo_category as pc on pc.id = pf.photo_cat_id where pc.photo_type = " + photoType + " AND pf.is_downloaded = 1\n" +
                "\tORDER BY random() Limit 1\n" +
                ")", null);

        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                ThumbnailData item = new ThumbnailData(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("photo_file_id")),
                        cursor.getBlob(cursor.getColumnIndex("img")),
                        cursor.getString(cursor.getColumnIndex("file_name")),
                        cursor.getString(cursor.getColumnIndex("oriantance"))
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Lists active related apps. Their logo is the related-app-logo-url setting joined directly to
     * the image column, with no size segment in between.
     */
    public final ArrayList<PromoItem> getRelatedApps() {
        ArrayList<PromoItem> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from related_app where status = 1;", null);
        // Base "logos/" and image "x.png" give "logos/x.png"; a missing setting gives just the
        // image name, because getSetting returns "".
        String thumb_base = getSetting("related-app-logo-url");

        if (cursor.moveToFirst()) {
            do {
                PromoItem item = new PromoItem(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        thumb_base + cursor.getString(cursor.getColumnIndex("image")),
                        cursor.getString(cursor.getColumnIndex("url"))
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Counts photo_file rows flagged is_downloaded = 1, not rows in photo_download, so this
     * follows updateDownloaded rather than insertDownload or deleteDownloads.
     */
    public final int getDownloadCount() {
        if (!hasTables()) {
            return 0;
        }

        int count = 0;

        SQLiteDatabase db = getWritableDatabase();

        // count() over zero rows still returns one row holding 0, so moveToFirst succeeds and 0 is
        // returned.
        Cursor cursor = db.rawQuery("select count() as total_download from photo_file where is_downloaded = 1;",
                null);

        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("total_download"));
        }

        cursor.close();
        db.close();

        return count;
    }

    /**
     * Mixes active categories of the given type with active files from active type-8 categories
     * into one shuffled list of DownloadableItem, typed for Object.
     */
    public final ArrayList<Object> getRandomCategoryItems(int photoType, int limit) {
        ArrayList<Object> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();
        // Category rows fill file and is_downloaded with the four-letter text 'null', not SQL
        // NULL, so callers see the string "null" for them. UNION also removes rows that are
        // identical in all six columns. Image values are returned raw, with no thumbnail base
        // added.
        String query = ""
                + "SELECT id, photo_type, title, image, file, is_downloaded FROM\n"
                + "(\n"
                + "    select id, photo_type, title, image, 'null' as file, 'null' as is_downloaded from photo_category where photo_type= " + photoType + " AND status = 1\n"
                + "    UNION\n"
                + "    select pf.id, pc.photo_type, pf.title, pf.image, pf.file, pf.is_downloaded from photo_file as pf\n"
                + "\tLEFT JOIN photo_category as pc ON pf.photo_cat_id = pc.id\n"
                + "\twhere pc.photo_type= 8 AND pf.status = 1 AND pc.status = 1\n"
                + ") A ORDER BY random()  ";

        // Any nonzero limit caps the result at two rows, whatever its value; limit 5 still
        // produces " limit 2 ".
        if (limit != 0) query += " limit 2 ";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DownloadableItem item = new DownloadableItem(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("photo_type")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("image")),
                        cursor.getString(cursor.getColumnIndex("file")),
                        cursor.getString(cursor.getColumnIndex("is_downloaded"))
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Returns random active files of one type from active categories, leaving out the file
     * photoFileId.
     */
    public final ArrayList<PhotoType> getRelatedPhotos(int limit, int photoFileId, int photoType) {
        ArrayList<PhotoType> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();
        String query = "select pf.*,pc.photo_type from photo_file as pf LEFT JOIN photo_category as pc " +
                "ON pf.photo_cat_id = pc.id" +
                "\n" +
                "where  pf.status = 1 AND pf.id != " + photoFileId + " " +
                "AND pc.photo_type = " + photoType + " AND pc.status = 1 AND pf.status = 1";

        // The limit is always appended, so 0 produces LIMIT 0 and an empty list, unlike the other
        // random queries; a negative value returns every match.
        query += " ORDER BY random() limit " + limit + " ;";

        Cursor cursor = db.rawQuery(query, null);
        String thumb_base = getSetting("package_thumb_img");

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int photo_cat_id = cursor.getInt(cursor.getColumnIndex("photo_cat_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String image = thumb_base + "420x300/" + cursor.getString(cursor.getColumnIndex("image"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                int is_new = cursor.getInt(cursor.getColumnIndex("is_new"));
                int is_downloaded = cursor.getInt(cursor.getColumnIndex("is_downloaded"));
                int photo_type = cursor.getInt(cursor.getColumnIndex("photo_type"));

                PhotoType item = new PhotoType(
                        id,
                        photo_cat_id,
                        title,
                        image,
                        file,
                        is_new,
                        is_downloaded,
                        photo_type
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Sets the is_downloaded flag of one photo_file row and returns true even when no row has that
     * id. getDownloadCount and getDownloadedPhotos read this flag.
     */
    public final boolean updateDownloaded(int id, int isDownloaded) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_downloaded", Integer.valueOf(isDownloaded));
        // The id is passed as a bound argument, so it is compared as text against the column and
        // relies on SQLite's type affinity for the match.
        db.update("photo_file", values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
        return true;
    }

    // applies the default arguments flagged in mask
    public static ArrayList getRandomPhotos$default(PhotoDatabase photoDatabase, int photoType, int photoCategoryId, int limit, int mask, Object o) {
        // Bit 2 resets photoCategoryId and bit 4 resets limit, both to 0; mask 6 clears both,
        // giving every active file of the type in random order.
        return photoDatabase.getRandomPhotos(photoType, (mask & 2) != 0 ? 0 : photoCategoryId, (mask & 4) != 0 ? 0 : limit);
    }

    /**
     * Mask 6 sets both category and limit to 0, meaning any category and no limit.
     */
    public final ArrayList<PhotoType> getRandomPhotos(int photoType) { return getRandomPhotos$default(this, photoType, 0, 0, 6, null); }

    /**
     * Builds the same filter as getPhotosByType and then shuffles it; 0 for photoCategoryId means
     * any category, and 0 for limit means no limit.
     */
    public final ArrayList<PhotoType> getRandomPhotos(int photoType, int photoCategoryId, int limit) {
        ArrayList<PhotoType> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();
        String query = "select pf.* from photo_file as pf\n" +
                "LEFT JOIN photo_category as pc ON pf.photo_cat_id = pc.id\n" +
                "where pc.photo_type = " + photoType + " AND pf.status = 1 ";

        if (photoCategoryId != 0) query += " AND pf.photo_cat_id = " + photoCategoryId;

        // ORDER BY must come before LIMIT in SQL, so the clauses are appended in this order.
        query += " ORDER BY random() ";

        if (limit != 0) query += " limit " + limit + " ";

        Cursor cursor = db.rawQuery(query, null);
        String thumb_base = getSetting("package_thumb_img");

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int photo_cat_id = cursor.getInt(cursor.getColumnIndex("photo_cat_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String image = thumb_base + "420x300/" + cursor.getString(cursor.getColumnIndex("image"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                int is_new = cursor.getInt(cursor.getColumnIndex("is_new"));
                int is_downloaded = cursor.getInt(cursor.getColumnIndex("is_downloaded"));

                PhotoType item = new PhotoType(
                        id,
                        photo_cat_id,
                        title,
                        image,
                        file,
                        is_new,
                        is_downloaded,
                        photoType
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Returns a list rather than a single item, so an absent id gives an empty list instead of the
     * throw in getPhotoFileById; the type is read from the joined category.
     */
    public final ArrayList<PhotoType> getPhotoFilesById(int id) {
        ArrayList<PhotoType> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();
        String query = "select pf.*,pc.photo_type from photo_file pf\n" +
                "left join photo_category as pc on pf.photo_cat_id = pc.id\n" +
                " where pf.id = " + id;

        Cursor cursor = db.rawQuery(query, null);
        String thumb_base = getSetting("package_thumb_img");

        if (cursor.moveToFirst()) {
            do {
                PhotoType item = new PhotoType(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("photo_cat_id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        thumb_base + "420x300/" + cursor.getString(cursor.getColumnIndex("image")),
                        cursor.getString(cursor.getColumnIndex("file")),
                        cursor.getInt(cursor.getColumnIndex("is_new")),
                        cursor.getInt(cursor.getColumnIndex("is_downloaded")),
                        cursor.getInt(cursor.getColumnIndex("photo_type"))
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Returns every saved download of one file in one orientation; the orientation is bound as an
     * argument while the file id is placed in the SQL text.
     */
    public final ArrayList<ThumbnailData> getDownloadsByOrientation(int photoFileId, String orientation) {
        Intrinsics.checkParameterIsNotNull(orientation, "orientation");

        ArrayList<ThumbnailData> items = new ArrayList<>();

        if (!hasTables()) return items;

        SQLiteDatabase db = getWritableDatabase();
        // Names the column oriantance, matching how it is stored and what insertDownload writes.
        String query = "select * from photo_download where photo_file_id = " + photoFileId + " AND oriantance = ?;";

        Cursor cursor = db.rawQuery(query, new String[]{orientation});

        if (cursor.moveToFirst()) {
            do {
                ThumbnailData item = new ThumbnailData(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("photo_file_id")),
                        cursor.getBlob(cursor.getColumnIndex("img")),
                        cursor.getString(cursor.getColumnIndex("file_name")),
                        cursor.getString(cursor.getColumnIndex("oriantance"))
                );

                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Overwrites every column of the category with this id, the id included. It changes nothing
     * when no row has that id; insertCategory creates new rows.
     */
    public final void updateCategory(int id, int photoType, String title, String image, int status, String createdAt, String updatedAt) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("photo_type", Integer.valueOf(photoType));
        values.put("title", title);
        values.put("image", image);
        values.put("status", Integer.valueOf(status));
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        // Matches on the numeric id placed in the SQL text, so the whereArgs are null.
        db.update("photo_category", values, "id = " + id, null);
        db.close();
    }

    // applies the default arguments flagged in mask
    public static byte[] getDownloadImage$default(PhotoDatabase photoDatabase, int photoFileId, String orientation, String effectName, int mask, Object o) {
        // Bit 4 of mask sets effectName to "", which getDownloadImage reads as no file name
        // filter.
        if ((mask & 4) != 0) {
            effectName = "";
        }
        return photoDatabase.getDownloadImage(photoFileId, orientation, effectName);
    }

    /**
     * Passes null for the effect name together with mask 4, so it is replaced by "" before the
     * non-null check inside getDownloadImage runs.
     */
    public final byte[] getDownloadImage(int photoFileId, String orientation) { return getDownloadImage$default(this, photoFileId, orientation, null, 4, null); }

    /**
     * Returns the image bytes of the first download matching file and orientation, and also file
     * name when effectName is not "". Returns null when tables are missing or nothing matches.
     */
    public final byte[] getDownloadImage(int photoFileId, String orientation, String effectName) {
        Intrinsics.checkParameterIsNotNull(orientation, "orientation");
        Intrinsics.checkParameterIsNotNull(effectName, "effect_name");

        if (!hasTables()) return null;

        String sql_exe = "select * from photo_download where photo_file_id = "
                + photoFileId
                + " AND oriantance = ? ";
        String[] args = new String[]{orientation};

        // An empty effectName leaves the file_name filter out, so any saved variant in that
        // orientation can be returned first. The args array is rebuilt to bind both values in
        // order.
        if (!Intrinsics.areEqual(effectName, "")) {
            Log.e("##file_name", effectName);
            sql_exe += " AND file_name = ? ";
            args = new String[]{orientation, effectName};
        }

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql_exe, args);

        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        // Returns from inside the loop on the first row, so the loop never advances, and the order
        // among several matches is up to SQLite.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("img"));
                cursor.close();
                return blob;
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return null;
    }

    /**
     * Replaces the file's catalogue columns by id; photoCatId is stored as given, as a string.
     */
    public final void updatePhotoFile(int id, String photoCatId, String title, String image, String file, int isNew, int isDownloaded, int status, String createdAt, String updatedAt) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("photo_cat_id", photoCatId);
        values.put("title", title);
        values.put("image", image);
        values.put("file", file);
        values.put("is_new", Integer.valueOf(isNew));
        values.put("status", Integer.valueOf(status));
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        db.update("photo_file", values, "id = " + id, null);
        db.close();
    }

    /**
     * Stores one image blob for a file and orientation, the variant later found by
     * getDownloadImage and getDownloadsByOrientation. SQLiteDatabase.insert reports failure by
     * returning -1, and that result is ignored, so this always returns true.
     */
    public final boolean insertDownload(int photoFileId, byte[] img, String fileName, String orientation) {
        Intrinsics.checkParameterIsNotNull(img, "img");
        Intrinsics.checkParameterIsNotNull(fileName, "file_name");
        Intrinsics.checkParameterIsNotNull(orientation, "orientation");

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photo_file_id", Integer.valueOf(photoFileId));
        values.put("img", img);
        values.put("file_name", fileName);
        values.put("oriantance", orientation);

        // getWritableDatabase either returns a database or throws, so in practice this test does
        // not skip the insert.
        if (db != null) {
            db.insert("photo_download", null, values);
        }

        db.close();
        return true;
    }

    /**
     * Rewrites every column of the related app with this id; status is stored as text here, while
     * getRelatedApps filters on status = 1.
     */
    public final void updateRelatedApp(int id, String title, String image, String url, String status, String createdAt, String updatedAt) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(image, "image");

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("title", title);
        values.put("image", image);
        values.put("url", url);
        values.put("status", status);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        db.update("related_app", values, "id = " + id, null);
        db.close();
    }

    /**
     * Removes every saved variant for the file in one call, leaving photo_file.is_downloaded
     * untouched; callers that need both changes must also call updateDownloaded.
     */
    public final boolean deleteDownloads(int photoFileId) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete("photo_download", "photo_file_id = ?", new String[]{String.valueOf(photoFileId)});
        db.close();
        return true;
    }

    public final String getSetting(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");

        if (!hasTables()) return "";

        SQLiteDatabase db = getWritableDatabase();

        // This reads the first matching row's key_value. "" comes back when tables are missing or
        // the key is absent; a stored NULL comes back as null. The database is left open on both
        // paths, since the listing methods call this while their own cursor on it is still unread.
        Cursor cursor = db.rawQuery("select key_value from settings where setting_key = ?", new String[]{key});

        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        // With several rows for the same key, the query has no ORDER BY, so which row is returned
        // first is not fixed.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            String value = cursor.getString(0);
            cursor.close();
            return value;
        }

        cursor.close();

        return "";
    }

    /**
     * Updates by id, not by setting_key, so renaming a key means passing the id of the row that
     * holds the old key.
     */
    public final void updateSetting(int id, String settingKey, String keyValue, String description, String createdAt, String updatedAt) {
        Intrinsics.checkParameterIsNotNull(settingKey, "setting_key");
        Intrinsics.checkParameterIsNotNull(keyValue, "key_value");

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Integer.valueOf(id));
        contentValues.put("setting_key", settingKey);
        contentValues.put("key_value", keyValue);
        contentValues.put("description", description);
        contentValues.put("created_at", createdAt);
        contentValues.put("updated_at", updatedAt);

        db.update("settings", contentValues, "id = " + id, null);
        db.close();
    }

    /**
     * Returns true when at least one row in the named table has this id; the table name goes into
     * the SQL text as is, so it must name an existing table or rawQuery throws.
     */
    public final boolean hasRow(String tablename, int id) {
        Intrinsics.checkParameterIsNotNull(tablename, "tablename");

        SQLiteDatabase readableDatabase = getReadableDatabase();
        // Has no hasTables guard and leaves the database open, closing only the cursor.
        Cursor cursor = readableDatabase.rawQuery("select *from " + tablename + " where id=" + id, null);

        Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Adds one category row with the caller's id instead of a generated one.
     */
    public final void insertCategory(int id, int photoType, String title, String image, int status, String createdAt, String updatedAt) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("photo_type", Integer.valueOf(photoType));
        values.put("title", title);
        values.put("image", image);
        values.put("status", Integer.valueOf(status));
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        // Any constraint failure, such as a clash on a unique id, makes insert return -1 without
        // throwing, and that result is ignored.
        db.insert("photo_category", null, values);
        db.close();
    }

    /**
     * Rewrites every preset column except byte_thumb, which keeps its stored value.
     */
    public final void updatePreset(int id, String thumb, int photoCategoryId, int photoFileId, String fileName, int status, String createdAt, String updatedAt) {
        Intrinsics.checkParameterIsNotNull(thumb, "thumb");
        Intrinsics.checkParameterIsNotNull(fileName, "file_name");

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("thumb", thumb);
        values.put("photo_category_id", Integer.valueOf(photoCategoryId));
        values.put("photo_file_id", Integer.valueOf(photoFileId));
        values.put("file_name", fileName);
        values.put("status", Integer.valueOf(status));
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        db.update("presets", values, "id = " + id, null);
        db.close();
    }

    /**
     * Inserts a file row with the caller's id; getRandomPresets, getRelatedPhotos and the other
     * photo listings see it only when status is 1.
     */
    public final void insertPhotoFile(int id, String photoCatId, String title, String image, String file, int isNew, int isDownloaded, int status, String createdAt, String updatedAt) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("photo_cat_id", photoCatId);
        values.put("title", title);
        values.put("image", image);
        values.put("file", file);
        values.put("is_new", Integer.valueOf(isNew));
        values.put("is_downloaded", Integer.valueOf(isDownloaded));
        values.put("status", Integer.valueOf(status));
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        db.insert("photo_file", null, values);
        db.close();
    }

    /**
     * Inserts a related app; status is stored as text, and getRelatedApps shows only rows whose
     * status compares equal to 1.
     */
    public final void insertRelatedApp(int id, String title, String image, String url, String status, String createdAt, String updatedAt) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(image, "image");

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("title", title);
        values.put("image", image);
        values.put("url", url);
        values.put("status", status);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        db.insert("related_app", null, values);
        db.close();
    }

    /**
     * The stored key_value is what getSetting later returns for settingKey; thumbnail URLs in the
     * photo listings are built from the package_thumb_img entry.
     */
    public final void insertSetting(int id, String settingKey, String keyValue, String description, String createdAt, String updatedAt) {
        Intrinsics.checkParameterIsNotNull(settingKey, "setting_key");
        Intrinsics.checkParameterIsNotNull(keyValue, "key_value");

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("setting_key", settingKey);
        values.put("key_value", keyValue);
        values.put("description", description);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        db.insert("settings", null, values);
        db.close();
    }

    /**
     * Inserts a preset with the caller's id; getRandomPresets lists it only when both its status
     * and its category's status are 1.
     */
    public final void insertPreset(int id, String thumb, int photoCategoryId, int photoFileId, String fileName, int status, String createdAt, String updatedAt) {
        Intrinsics.checkParameterIsNotNull(thumb, "thumb");
        Intrinsics.checkParameterIsNotNull(fileName, "file_name");

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("thumb", thumb);
        // Stores the four-letter text "null" in byte_thumb, not SQL NULL, so that column is never
        // NULL for presets added here.
        values.put("byte_thumb", "null");
        values.put("photo_category_id", Integer.valueOf(photoCategoryId));
        values.put("photo_file_id", Integer.valueOf(photoFileId));
        values.put("file_name", fileName);
        values.put("status", Integer.valueOf(status));
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        db.insert("presets", null, values);
        db.close();
    }
}
