-- The document scanner's lookup database (assets databases/docscan.db), built by src/build/native.sh.
CREATE TABLE keywords (keyword TEXT, keywordClass TEXT, normalized TEXT, language TEXT, locationType TEXT,
  small REAL, medium REAL, large REAL);
INSERT INTO keywords VALUES
 ('TOTAL', 'total', 'total', 'DE', 'line', 0.3, 0.6, 0.9),
 ('SUMME', 'total', 'total', 'DE', 'line', 0.3, 0.6, 0.9),
 ('TOTALBETRAG', 'total', 'total', 'DE', 'line', 0.3, 0.6, 0.9),
 ('BETRAG', 'total', 'total', 'DE', 'line', 0.2, 0.5, 0.8),
 ('MONTANT', 'total', 'total', 'FR', 'line', 0.2, 0.5, 0.8),
 ('TOTALE', 'total', 'total', 'IT', 'line', 0.3, 0.6, 0.9),
 ('DATUM', 'dateTag', 'issueDate', 'DE', 'line', 0.5, 0.5, 0.5),
 ('DATE', 'dateTag', 'issueDate', 'FR', 'line', 0.5, 0.5, 0.5),
 ('DATA', 'dateTag', 'issueDate', 'IT', 'line', 0.5, 0.5, 0.5),
 ('MWST', 'vat', 'vat', 'DE', 'line', 0.1, 0.1, 0.1),
 ('TVA', 'vat', 'vat', 'FR', 'line', 0.1, 0.1, 0.1),
 ('VISA', 'card', 'visa', 'DE', 'line', 0.1, 0.1, 0.1),
 ('MASTERCARD', 'card', 'mastercard', 'DE', 'line', 0.1, 0.1, 0.1),
 ('MAESTRO', 'card', 'maestro', 'DE', 'line', 0.1, 0.1, 0.1),
 ('TWINT', 'eft', 'twint', 'DE', 'line', 0.1, 0.1, 0.1),
 ('BAR', 'cash', 'cash', 'DE', 'line', 0.1, 0.1, 0.1);
CREATE TABLE timezones (country_code TEXT, latitude REAL, longitude REAL, comments TEXT, zone TEXT);
INSERT INTO timezones VALUES
 ('CH', 47.3667, 8.55, NULL, 'Europe/Zurich'),
 ('LI', 47.15, 9.5167, NULL, 'Europe/Vaduz'),
 ('DE', 52.5, 13.3667, 'most of Germany', 'Europe/Berlin'),
 ('AT', 48.2167, 16.3333, NULL, 'Europe/Vienna'),
 ('FR', 48.8667, 2.3333, NULL, 'Europe/Paris'),
 ('IT', 41.9, 12.4833, NULL, 'Europe/Rome'),
 ('GB', 51.5083, -0.1253, NULL, 'Europe/London'),
 ('US', 40.7142, -74.0064, 'Eastern (most areas)', 'America/New_York');
CREATE TABLE PLZ (L1Code TEXT, Postcode TEXT, Name TEXT, City TEXT, Lat REAL, Lon REAL);
INSERT INTO PLZ VALUES
 ('CH', '8001', 'Zürich', 'Zürich', 47.3717, 8.5423),
 ('CH', '8046', 'Zürich', 'Zürich', 47.4213, 8.5041),
 ('CH', '3011', 'Bern', 'Bern', 46.9480, 7.4474),
 ('CH', '4051', 'Basel', 'Basel', 47.5540, 7.5857),
 ('CH', '6003', 'Luzern', 'Luzern', 47.0502, 8.3093),
 ('CH', '9000', 'St. Gallen', 'St. Gallen', 47.4245, 9.3767),
 ('CH', '9300', 'Wittenbach', 'Wittenbach', 47.4610, 9.3860),
 ('CH', '1201', 'Genève', 'Genève', 46.2100, 6.1426),
 ('CH', '1950', 'Sion', 'Sion', 46.2331, 7.3606),
 ('CH', '2502', 'Biel/Bienne', 'Biel/Bienne', 47.1368, 7.2468);
CREATE TABLE pcesr (esr TEXT, sic TEXT);
INSERT INTO pcesr VALUES ('010001628', '09000'), ('010000304', '00230');
CREATE TABLE bcbanks (SICNo TEXT, "Bank/Institution" TEXT, Address TEXT, Place TEXT, ZipCode TEXT);
INSERT INTO bcbanks VALUES
 ('9000', 'PostFinance AG', 'Mingerstrasse 20', 'Bern', '3030'),
 ('230', 'UBS Switzerland AG', 'Bahnhofstrasse 45', 'Zürich', '8001'),
 ('700', 'Zürcher Kantonalbank', 'Bahnhofstrasse 9', 'Zürich', '8001');
