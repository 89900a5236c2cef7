-- Changes made on the server after the database above was sent: sync-data?lud=... hands them out.
INSERT INTO photo_file VALUES (12, 1, 'Balloons', 'balloons.png', 'balloons.zip', 1, 0, 1, '2020-02-01 10:00:00', '2020-02-01 10:00:00');
UPDATE photo_category SET title = 'Love & Hearts', updated_at = '2020-02-01 11:00:00' WHERE id = 1;
UPDATE settings SET key_value = '4', updated_at = '2020-02-01 12:00:00' WHERE setting_key = 'ad_count';
