-- The database that Database.initialize copies on a first start. Build woyp.db from this file:
--   rm -f src/main/assets/woyp.db && sqlite3 src/main/assets/woyp.db < src/main/assets/woyp.sql
-- Values are per 100 grams, from the USDA National Nutrient Database for Standard Reference
-- (abbreviated table). A missing value or household measure is '' and never NULL. The pumpkin seed
-- kernels are kept without household measures, so that a food with none is there to browse.
PRAGMA user_version = 4;

CREATE TABLE USDA_FoodGroupDescription (FdGrp_Cd TEXT PRIMARY KEY, FdGrp_Desc TEXT NOT NULL, Count TEXT NOT NULL DEFAULT '');
INSERT INTO USDA_FoodGroupDescription (FdGrp_Cd, FdGrp_Desc) VALUES
('0100', 'Dairy and Egg Products'),
('0900', 'Fruits and Fruit Juices'),
('1100', 'Vegetables and Vegetable Products'),
('1200', 'Nut and Seed Products');

CREATE TABLE USDA_AbbreviatedNutrientData (
NDB_No TEXT PRIMARY KEY, FdGrp_Cd TEXT NOT NULL, Long_Desc TEXT NOT NULL,
Energ_Kcal TEXT NOT NULL, Protein TEXT NOT NULL, FA_Total TEXT NOT NULL, Carbohydrt TEXT NOT NULL,
Fiber_TD TEXT NOT NULL, Sugar_Tot TEXT NOT NULL, Calcium TEXT NOT NULL, Iron TEXT NOT NULL,
Magnesium TEXT NOT NULL, Phosphorus TEXT NOT NULL, Potassium TEXT NOT NULL, Sodium TEXT NOT NULL,
Zinc TEXT NOT NULL, Copper TEXT NOT NULL, Manganese TEXT NOT NULL, Selenium TEXT NOT NULL,
Vit_C TEXT NOT NULL, Thiamin TEXT NOT NULL, Riboflavin TEXT NOT NULL, Niacin TEXT NOT NULL,
Panto_acid TEXT NOT NULL, Vit_B6 TEXT NOT NULL, Folic_acid TEXT NOT NULL, Choline_Tot TEXT NOT NULL,
Vit_B12 TEXT NOT NULL, Vit_A_RAE TEXT NOT NULL, Alpha_Carot TEXT NOT NULL, Beta_Carot TEXT NOT NULL,
Beta_Crypt TEXT NOT NULL, Lycopene TEXT NOT NULL, LutZea TEXT NOT NULL, Vit_E TEXT NOT NULL,
Vit_D_IU TEXT NOT NULL, Vit_K TEXT NOT NULL, FA_Sat TEXT NOT NULL, FA_Mono TEXT NOT NULL,
FA_Poly TEXT NOT NULL, Cholestrl TEXT NOT NULL,
GmWt_1 TEXT NOT NULL, GmWt_Desc1 TEXT NOT NULL, GmWt_2 TEXT NOT NULL, GmWt_Desc2 TEXT NOT NULL,
NetCarbohydrt TEXT NOT NULL DEFAULT '', Carbohydrt_Percentile TEXT NOT NULL DEFAULT '',
FA_Total_Percentile TEXT NOT NULL DEFAULT '', FA_Sat_Percentile TEXT NOT NULL DEFAULT '',
FA_Mono_Percentile TEXT NOT NULL DEFAULT '', FA_Poly_Percentile TEXT NOT NULL DEFAULT '',
Protein_Percentile TEXT NOT NULL DEFAULT '', Sugar_Tot_Percentile TEXT NOT NULL DEFAULT '');

INSERT INTO USDA_AbbreviatedNutrientData (NDB_No, FdGrp_Cd, Long_Desc,
Energ_Kcal, Protein, FA_Total, Carbohydrt, Fiber_TD, Sugar_Tot, Calcium, Iron, Magnesium, Phosphorus,
Potassium, Sodium, Zinc, Copper, Manganese, Selenium, Vit_C, Thiamin, Riboflavin, Niacin, Panto_acid,
Vit_B6, Folic_acid, Choline_Tot, Vit_B12, Vit_A_RAE, Alpha_Carot, Beta_Carot, Beta_Crypt, Lycopene,
LutZea, Vit_E, Vit_D_IU, Vit_K, FA_Sat, FA_Mono, FA_Poly, Cholestrl, GmWt_1, GmWt_Desc1, GmWt_2, GmWt_Desc2) VALUES
('01001', '0100', 'Butter, salted',
717, 0.85, 81.11, 0.06, 0, 0.06, 24, 0.02, 2, 24, 24, 643, 0.09, 0, 0, 1.0, 0, 0.005, 0.034, 0.042, 0.11,
0.003, 0, 18.8, 0.17, 684, 0, 158, 0, 0, 0, 2.32, 60, 7.0, 51.368, 21.021, 3.043, 215,
14.2, '1 tbsp', 5, '1 pat (1" sq, 1/3" high)'),
('01123', '0100', 'Egg, whole, raw, fresh',
143, 12.56, 9.51, 0.72, 0, 0.37, 56, 1.75, 12, 198, 138, 142, 1.29, 0.072, 0.028, 30.7, 0, 0.04, 0.457, 0.075, 1.533,
0.17, 0, 293.8, 0.89, 160, 0, 0, 9, 0, 503, 1.05, 82, 0.3, 3.126, 3.658, 1.911, 372,
50, '1 large', 44, '1 medium'),
('01077', '0100', 'Milk, whole, 3.25% milkfat, with added vitamin D',
61, 3.15, 3.25, 4.80, 0, 5.05, 113, 0.03, 10, 84, 132, 43, 0.37, 0.025, 0.004, 3.7, 0, 0.046, 0.169, 0.089, 0.373,
0.036, 0, 14.3, 0.45, 46, 0, 7, 0, 0, 0, 0.07, 51, 0.3, 1.865, 0.812, 0.195, 10,
244, '1 cup', 30.5, '1 fl oz'),
('09003', '0900', 'Apples, raw, with skin',
52, 0.26, 0.17, 13.81, 2.4, 10.39, 6, 0.12, 5, 11, 107, 1, 0.04, 0.027, 0.035, 0, 4.6, 0.017, 0.026, 0.091, 0.061,
0.041, 0, 3.4, 0, 3, 0, 27, 11, 0, 29, 0.18, 0, 2.2, 0.028, 0.007, 0.051, 0,
125, '1 cup, quartered or chopped', 182, '1 medium (3" dia)'),
('09004', '0900', 'Apples, raw, without skin',
48, 0.27, 0.13, 12.76, 1.3, 10.10, 5, 0.07, 4, 11, 90, 0, 0.05, 0.031, 0.038, 0, 4.0, 0.019, 0.028, 0.091, 0.051,
0.037, 0, 3.4, 0, 2, 0, 17, 6, 0, 18, 0.05, 0, 0.6, 0.021, 0.005, 0.037, 0,
110, '1 cup slices', 161, '1 large (3-1/4" dia)'),
('09040', '0900', 'Bananas, raw',
89, 1.09, 0.33, 22.84, 2.6, 12.23, 5, 0.26, 27, 22, 358, 1, 0.15, 0.078, 0.27, 1.0, 8.7, 0.031, 0.073, 0.665, 0.334,
0.367, 0, 9.8, 0, 3, 25, 26, 0, 0, 22, 0.10, 0, 0.5, 0.112, 0.032, 0.073, 0,
225, '1 cup, mashed', 118, '1 medium (7" to 7-7/8" long)'),
('11090', '1100', 'Broccoli, raw',
34, 2.82, 0.37, 6.64, 2.6, 1.70, 47, 0.73, 21, 66, 316, 33, 0.41, 0.049, 0.21, 2.5, 89.2, 0.071, 0.117, 0.639, 0.573,
0.175, 0, 18.7, 0, 31, 25, 361, 1, 0, 1403, 0.78, 0, 101.6, 0.039, 0.011, 0.038, 0,
91, '1 cup chopped', 151, '1 stalk'),
('11124', '1100', 'Carrots, raw',
41, 0.93, 0.24, 9.58, 2.8, 4.74, 33, 0.30, 12, 35, 320, 69, 0.24, 0.045, 0.143, 0.1, 5.9, 0.066, 0.058, 0.983, 0.273,
0.138, 0, 8.8, 0, 835, 3477, 8285, 0, 1, 256, 0.66, 0, 13.2, 0.037, 0.014, 0.117, 0,
128, '1 cup chopped', 61, '1 medium'),
('11529', '1100', 'Tomatoes, red, ripe, raw, year round average',
18, 0.88, 0.20, 3.89, 1.2, 2.63, 10, 0.27, 11, 24, 237, 5, 0.17, 0.059, 0.114, 0, 13.7, 0.037, 0.019, 0.594, 0.089,
0.08, 0, 6.7, 0, 42, 101, 449, 0, 2573, 123, 0.54, 0, 7.9, 0.028, 0.031, 0.083, 0,
180, '1 cup cherry tomatoes', 123, '1 medium whole (2-3/5" dia)'),
('12061', '1200', 'Nuts, almonds',
579, 21.15, 49.93, 21.55, 12.5, 4.35, 269, 3.71, 270, 481, 733, 1, 3.12, 1.031, 2.179, 4.1, 0, 0.205, 1.138, 3.618, 0.471,
0.137, 0, 52.1, 0, 0, 0, 1, 0, 0, 1, 25.63, 0, 0, 3.802, 31.551, 12.329, 0,
143, '1 cup, whole', 92, '1 cup, sliced'),
('12155', '1200', 'Nuts, walnuts, english',
654, 15.23, 65.21, 13.71, 6.7, 2.61, 98, 2.91, 158, 346, 441, 2, 3.09, 1.586, 3.414, 4.9, 1.3, 0.341, 0.15, 1.125, 0.57,
0.537, 0, 39.2, 0, 1, 0, 12, 0, 0, 9, 0.70, 0, 2.7, 6.126, 8.933, 47.174, 0,
117, '1 cup, chopped', 28.35, '1 oz (14 halves)'),
('12006', '1200', 'Seeds, chia seeds, dried',
486, 16.54, 30.74, 42.12, 34.4, '', 631, 7.72, 335, 860, 407, 16, 4.58, 0.924, 2.723, 55.2, 1.6, 0.62, 0.17, 8.83, '',
'', '', '', '', '', '', '', '', '', '', 0.50, '', '', 3.33, 2.309, 23.665, 0,
28.35, '1 oz', '', ''),
('12014', '1200', 'Seeds, pumpkin and squash seed kernels, dried',
559, 30.23, 49.05, 10.71, 6.0, 1.40, 46, 8.82, 592, 1233, 809, 7, 7.81, 1.343, 4.543, 9.4, 1.9, 0.273, 0.153, 4.987, 0.75,
0.143, 0, 63.0, 0, 1, 0, 9, 1, 0, 74, 2.18, 0, 7.3, 8.659, 16.242, 20.976, 0,
'', '', '', '');

-- Net carbohydrates are carbohydrate less fiber. A percentile is the share of the food's calories
-- (4 kcal a gram of protein, carbohydrate or sugar, 9 of fat) that a nutrient gives, whole percent.
UPDATE USDA_AbbreviatedNutrientData SET NetCarbohydrt = round(Carbohydrt - Fiber_TD, 2)
WHERE Carbohydrt <> '' AND Fiber_TD <> '';
CREATE TEMP VIEW Calories AS SELECT NDB_No, Protein * 4 + FA_Total * 9 + Carbohydrt * 4 AS Kcal FROM USDA_AbbreviatedNutrientData;
UPDATE USDA_AbbreviatedNutrientData SET
Carbohydrt_Percentile = CAST(round(Carbohydrt * 400.0 / (SELECT Kcal FROM Calories c WHERE c.NDB_No = USDA_AbbreviatedNutrientData.NDB_No)) AS INTEGER),
Protein_Percentile = CAST(round(Protein * 400.0 / (SELECT Kcal FROM Calories c WHERE c.NDB_No = USDA_AbbreviatedNutrientData.NDB_No)) AS INTEGER),
FA_Total_Percentile = CAST(round(FA_Total * 900.0 / (SELECT Kcal FROM Calories c WHERE c.NDB_No = USDA_AbbreviatedNutrientData.NDB_No)) AS INTEGER),
FA_Sat_Percentile = CAST(round(FA_Sat * 900.0 / (SELECT Kcal FROM Calories c WHERE c.NDB_No = USDA_AbbreviatedNutrientData.NDB_No)) AS INTEGER),
FA_Mono_Percentile = CAST(round(FA_Mono * 900.0 / (SELECT Kcal FROM Calories c WHERE c.NDB_No = USDA_AbbreviatedNutrientData.NDB_No)) AS INTEGER),
FA_Poly_Percentile = CAST(round(FA_Poly * 900.0 / (SELECT Kcal FROM Calories c WHERE c.NDB_No = USDA_AbbreviatedNutrientData.NDB_No)) AS INTEGER),
Sugar_Tot_Percentile = CASE WHEN Sugar_Tot = '' THEN '' ELSE
CAST(round(Sugar_Tot * 400.0 / (SELECT Kcal FROM Calories c WHERE c.NDB_No = USDA_AbbreviatedNutrientData.NDB_No)) AS INTEGER) END;

UPDATE USDA_FoodGroupDescription SET Count =
(SELECT count(*) FROM USDA_AbbreviatedNutrientData a WHERE a.FdGrp_Cd = USDA_FoodGroupDescription.FdGrp_Cd);

CREATE TABLE Favorites (NDB_No TEXT NOT NULL, servings TEXT NOT NULL, serving_size TEXT NOT NULL);
