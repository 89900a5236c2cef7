-- The app's catalog database (photo_frame_new.db) as the frame server sends it gzipped from get-database.
CREATE TABLE settings(id INTEGER PRIMARY KEY, setting_key TEXT, key_value TEXT, description TEXT, created_at TEXT, updated_at TEXT);
CREATE TABLE photo_category(id INTEGER PRIMARY KEY, photo_type INTEGER, title TEXT, image TEXT, status INTEGER, created_at TEXT, updated_at TEXT);
CREATE TABLE photo_file(id INTEGER PRIMARY KEY, photo_cat_id INTEGER, title TEXT NOT NULL, image TEXT, file TEXT NOT NULL, is_new INTEGER, is_downloaded INTEGER NOT NULL, status INTEGER, created_at TEXT, updated_at TEXT);
CREATE TABLE photo_download(id INTEGER PRIMARY KEY, photo_file_id INTEGER, img BLOB, file_name TEXT, oriantance TEXT);
CREATE TABLE presets(id INTEGER PRIMARY KEY, thumb TEXT NOT NULL, byte_thumb TEXT, photo_category_id INTEGER, photo_file_id INTEGER, file_name TEXT NOT NULL, status INTEGER, created_at TEXT, updated_at TEXT);
CREATE TABLE related_app(id INTEGER PRIMARY KEY, title TEXT, image TEXT, url TEXT, status INTEGER, created_at TEXT, updated_at TEXT);
PRAGMA user_version = 2;
