-- Sample rows. {BASE} becomes the stand-in's own base URL. photo_type: 1 photo frame, 2 normal effect,
-- 4 sticker, 5 frame effect, 6 collage background, 7 collage frame, 8 package.
INSERT INTO settings VALUES
 (1, 'ad_count', '3', 'interstitial every n-th time', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (2, 'interstitial_ad_provider', '1', '1 AdMob, 2 FB', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (3, 'banner_ad_provider', '2', '1 AdMob, 2 FB', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (4, 'native_ad_provider', '1', '1 AdMob, 2 FB', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (5, 'admob_banner_id', 'ca-app-pub-0000000000000000/1000000001', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (6, 'admob_native_advance_id', 'ca-app-pub-0000000000000000/1000000002', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (7, 'admob_interstitial_id', 'ca-app-pub-0000000000000000/1000000003', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (8, 'admob_reward_video_id', 'ca-app-pub-0000000000000000/1000000004', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (9, 'fb_banner_id', '100000000000000_100000000000001', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (10, 'fb_native_id', '100000000000000_100000000000002', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (11, 'fb_interstitial_id', '100000000000000_100000000000003', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (12, 'package_thumb_img', '{BASE}img/package/', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (13, 'photo_category_thumnail_img', '{BASE}img/category/', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (14, 'related-app-logo-url', '{BASE}img/app/', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (15, 'presets-thumb-url', '{BASE}img/preset/', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (16, 'reward-video-count', '100', 'downloads before a rewarded video is asked for', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (17, 'appmore_link', '{BASE}more-apps', '', '2020-01-01 10:00:00', '2020-01-01 10:00:00'),
 (18, 'version', '1.0', 'latest app version', '2020-01-01 10:00:00', '2020-01-01 10:00:00');
INSERT INTO photo_category VALUES
 (1, 1, 'Love Frames', 'love.png', 1, '2020-01-02 10:00:00', '2020-01-02 10:00:00'),
 (2, 2, 'Light Effects', 'light.png', 1, '2020-01-02 10:00:00', '2020-01-02 10:00:00'),
 (3, 4, 'Fun Stickers', 'fun.png', 1, '2020-01-02 10:00:00', '2020-01-02 10:00:00'),
 (4, 5, 'Border Effects', 'border.png', 1, '2020-01-02 10:00:00', '2020-01-02 10:00:00'),
 (5, 6, 'Backgrounds', 'backs.png', 1, '2020-01-02 10:00:00', '2020-01-02 10:00:00'),
 (6, 7, 'Collage Frames', 'cframes.png', 1, '2020-01-02 10:00:00', '2020-01-02 10:00:00'),
 (7, 8, 'Packages', 'packages.png', 1, '2020-01-02 10:00:00', '2020-01-02 10:00:00');
INSERT INTO photo_file VALUES
 (1, 1, 'Hearts', 'hearts.png', 'hearts.zip', 1, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (2, 1, 'Roses', 'roses.png', 'roses.zip', 0, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (3, 2, 'Sunrise', 'sunrise.png', 'sunrise.zip', 1, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (4, 2, 'Neon', 'neon.png', 'neon.zip', 0, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (5, 3, 'Smileys', 'smileys.png', 'smileys.zip', 1, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (6, 3, 'Stars', 'stars.png', 'stars.zip', 0, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (7, 4, 'Leaves', 'leaves.png', 'leaves.zip', 1, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (8, 4, 'Glow', 'glow.png', 'glow.zip', 0, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (9, 5, 'Pastel', 'pastel.png', 'pastel.zip', 0, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (10, 6, 'Polaroid', 'polaroid.png', 'polaroid.zip', 0, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00'),
 (11, 7, 'Birthday Pack', 'birthday.png', 'birthday.zip', 1, 0, 1, '2020-01-03 10:00:00', '2020-01-03 10:00:00');
INSERT INTO presets VALUES
 (1, 'p_hearts.png', 'null', 1, 1, 'p1', 1, '2020-01-04 10:00:00', '2020-01-04 10:00:00'),
 (2, 'p_sunrise.png', 'null', 2, 3, 'e1', 1, '2020-01-04 10:00:00', '2020-01-04 10:00:00'),
 (3, 'p_leaves.png', 'null', 4, 7, 'e2', 1, '2020-01-04 10:00:00', '2020-01-04 10:00:00');
INSERT INTO related_app VALUES
 (1, 'Sample Camera', 'camera.png', 'com.example.camera', 1, '2020-01-05 10:00:00', '2020-01-05 10:00:00'),
 (2, 'Sample Notes', 'notes.png', 'com.example.notes', 1, '2020-01-05 10:00:00', '2020-01-05 10:00:00');
