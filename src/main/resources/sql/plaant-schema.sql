-- Schema and first data of a new database: H2 2.2 in Oracle mode (MODE=Oracle), run by the host
-- with RUNSCRIPT when the database holds no tables yet.

-- DBMS_LOB.SUBSTR(clob), written by the SQL generator to sort and filter CLOB columns
CREATE SCHEMA DBMS_LOB;
CREATE ALIAS DBMS_LOB.SUBSTR AS 'String substr(String s) { return s == null || s.length() <= 32767 ? s : s.substring(0, 32767); }';

-------------------------------------------------------------------- server tables

-- id counters: one row per root desk class, plus HistoryAdmin and plaant_bindata
CREATE TABLE plaant_ids (deskName VARCHAR2(255) NOT NULL, id INTEGER NOT NULL, PRIMARY KEY (deskName));

CREATE TABLE plaant_prefs (principal VARCHAR2(100) NOT NULL, keyname VARCHAR2(255) NOT NULL, keydata CLOB, keytype VARCHAR2(255));
CREATE INDEX plaant_prefs_key ON plaant_prefs (principal, keyname);

-- also the table of the system desk com.ixnovia.plaant.history.HistoryAdmin
CREATE TABLE plaant_history (id INTEGER NOT NULL, rowIdent INTEGER, rowIdentOwner INTEGER, userid VARCHAR2(100),
  fieldOwner VARCHAR2(255), actionType VARCHAR2(20), deskName VARCHAR2(255), deskNameOwner VARCHAR2(255),
  fieldsChanges VARCHAR2(4000), timeOfChange TIMESTAMP, dateOfChange DATE, remark VARCHAR2(255), PRIMARY KEY (id));
CREATE INDEX plaant_history_row ON plaant_history (deskName, rowIdent);

-- also the table of the system desk com.ixnovia.plaant.numseries.NumericSeries
CREATE TABLE plaant_numericseries (id INTEGER NOT NULL, seriename VARCHAR2(50) NOT NULL, actualnumber INTEGER, actualyear INTEGER,
  yearserie INTEGER, step INTEGER, genfr INTEGER, minvalue INTEGER, maxvalue INTEGER, allowmanualentry INTEGER,
  leadingzeros INTEGER, cycled INTEGER, masque VARCHAR2(50), remark VARCHAR2(255), PRIMARY KEY (id), UNIQUE (seriename));

-- the table of the system desk com.ixnovia.plaant.monitor.Monitor
CREATE TABLE plaant_monitor (id INTEGER NOT NULL, monitorID VARCHAR2(100), monitorText VARCHAR2(4000), PRIMARY KEY (id));

CREATE TABLE plaant_bindata (id INTEGER NOT NULL, mime VARCHAR2(100), name VARCHAR2(255), imgWidth INTEGER, imgHeight INTEGER,
  bitDepth INTEGER, dataLength INTEGER, thumbnail BLOB, PRIMARY KEY (id));
CREATE TABLE plaant_bindataContent (id INTEGER NOT NULL, content BLOB, PRIMARY KEY (id));

CREATE TABLE plaant_state_machines (desk VARCHAR2(255) NOT NULL, recordpk VARCHAR2(50) NOT NULL, metastates BLOB, owner VARCHAR2(100),
  PRIMARY KEY (desk, recordpk));
CREATE TABLE plaant_sm_states (desk VARCHAR2(255) NOT NULL, recordpk VARCHAR2(50) NOT NULL, state VARCHAR2(255) NOT NULL);
CREATE INDEX plaant_sm_states_rec ON plaant_sm_states (desk, recordpk);

-- account details of the users (prefs.AccountDAO); the identities and passwords are the repository's
CREATE TABLE plaant_usertree (userid VARCHAR2(100) NOT NULL, username VARCHAR2(100), principal VARCHAR2(100),
  email VARCHAR2(100), firstname VARCHAR2(100), lastname VARCHAR2(100), status VARCHAR2(20), addr1 VARCHAR2(100),
  addr2 VARCHAR2(100), city VARCHAR2(60), state VARCHAR2(60), zip VARCHAR2(20), country VARCHAR2(60), phone VARCHAR2(40),
  PRIMARY KEY (userid));

-------------------------------------------------------------------- Quartz 1.8.6 job store
-- as CreateSchedulerTableScript prints it for H2 from com/ixnovia/plaant/scheduler/script/quartz-scheme.xml

CREATE TABLE QRTZ_JOB_DETAILS (JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL, DESCRIPTION VARCHAR(250), JOB_CLASS_NAME VARCHAR(250) NOT NULL, IS_DURABLE BOOLEAN NOT NULL, IS_VOLATILE BOOLEAN NOT NULL, IS_STATEFUL BOOLEAN NOT NULL, REQUESTS_RECOVERY BOOLEAN NOT NULL, JOB_DATA BLOB, PRIMARY KEY (JOB_NAME,JOB_GROUP));
CREATE TABLE QRTZ_JOB_LISTENERS (JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL, JOB_LISTENER VARCHAR(200) NOT NULL, PRIMARY KEY (JOB_NAME,JOB_GROUP,JOB_LISTENER), FOREIGN KEY (JOB_NAME,JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS (JOB_NAME,JOB_GROUP));
CREATE TABLE QRTZ_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL, IS_VOLATILE BOOLEAN NOT NULL, DESCRIPTION VARCHAR(250), NEXT_FIRE_TIME BIGINT, PREV_FIRE_TIME BIGINT, PRIORITY INTEGER, TRIGGER_STATE VARCHAR(16) NOT NULL, TRIGGER_TYPE VARCHAR(8) NOT NULL, START_TIME BIGINT NOT NULL, END_TIME BIGINT, CALENDAR_NAME VARCHAR(200), MISFIRE_INSTR SMALLINT, JOB_DATA BLOB, PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP), FOREIGN KEY (JOB_NAME,JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS (JOB_NAME,JOB_GROUP));
CREATE TABLE QRTZ_SIMPLE_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, REPEAT_COUNT BIGINT NOT NULL, REPEAT_INTERVAL BIGINT NOT NULL, TIMES_TRIGGERED BIGINT NOT NULL, PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP), FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME,TRIGGER_GROUP));
CREATE TABLE QRTZ_CRON_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, CRON_EXPRESSION VARCHAR(120) NOT NULL, TIME_ZONE_ID VARCHAR(80), PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP), FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME,TRIGGER_GROUP));
CREATE TABLE QRTZ_BLOB_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, BLOB_DATA BLOB, PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP), FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME,TRIGGER_GROUP));
CREATE TABLE QRTZ_TRIGGER_LISTENERS (TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, TRIGGER_LISTENER VARCHAR(200) NOT NULL, PRIMARY KEY (TRIGGER_NAME,TRIGGER_GROUP,TRIGGER_LISTENER), FOREIGN KEY (TRIGGER_NAME,TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME,TRIGGER_GROUP));
CREATE TABLE QRTZ_CALENDARS (CALENDAR_NAME VARCHAR(200) NOT NULL, CALENDAR BLOB NOT NULL, PRIMARY KEY (CALENDAR_NAME));
CREATE TABLE QRTZ_PAUSED_TRIGGER_GRPS (TRIGGER_GROUP VARCHAR(200) NOT NULL, PRIMARY KEY (TRIGGER_GROUP));
CREATE TABLE QRTZ_FIRED_TRIGGERS (ENTRY_ID VARCHAR(95) NOT NULL, TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, IS_VOLATILE BOOLEAN NOT NULL, INSTANCE_NAME VARCHAR(200) NOT NULL, FIRED_TIME BIGINT NOT NULL, PRIORITY INTEGER NOT NULL, STATE VARCHAR(16) NOT NULL, JOB_NAME VARCHAR(200), JOB_GROUP VARCHAR(200), IS_STATEFUL BOOLEAN, REQUESTS_RECOVERY BOOLEAN, PRIMARY KEY (ENTRY_ID));
CREATE TABLE QRTZ_SCHEDULER_STATE (INSTANCE_NAME VARCHAR(200) NOT NULL, LAST_CHECKIN_TIME BIGINT NOT NULL, CHECKIN_INTERVAL BIGINT NOT NULL, PRIMARY KEY (INSTANCE_NAME));
CREATE TABLE QRTZ_LOCKS (LOCK_NAME VARCHAR(40) NOT NULL, PRIMARY KEY (LOCK_NAME));
INSERT INTO QRTZ_LOCKS (LOCK_NAME) VALUES ('TRIGGER_ACCESS');
INSERT INTO QRTZ_LOCKS (LOCK_NAME) VALUES ('JOB_ACCESS');
INSERT INTO QRTZ_LOCKS (LOCK_NAME) VALUES ('CALENDAR_ACCESS');
INSERT INTO QRTZ_LOCKS (LOCK_NAME) VALUES ('STATE_ACCESS');
INSERT INTO QRTZ_LOCKS (LOCK_NAME) VALUES ('MISFIRE_ACCESS');

-------------------------------------------------------------------- desks of the shop project (app/defs/desks)
-- each desk: its table (ID and one column per scalar field); each REF, TAB and BIN field: a
-- relation table named by its fieldDBName, ONE the owning side, MANY the other

-- com.ixnovia.erp.customer.Customer
CREATE TABLE erp_customer (ID INTEGER NOT NULL, name VARCHAR2(100), email VARCHAR2(100), city VARCHAR2(60),
  category VARCHAR2(20), active INTEGER, notes CLOB, PRIMARY KEY (ID));

-- com.ixnovia.erp.product.Product
CREATE TABLE erp_product (ID INTEGER NOT NULL, code VARCHAR2(20), name VARCHAR2(100), price NUMBER(12,2), stock INTEGER,
  description CLOB, PRIMARY KEY (ID));

-- com.ixnovia.speedtest.SpeedData and SpeedResults: the desks of the speed test (clienttest)
CREATE TABLE speed_data (ID INTEGER NOT NULL, CreatorID VARCHAR2(100), Comment VARCHAR2(200), PRIMARY KEY (ID));
CREATE TABLE speed_results (ID INTEGER NOT NULL, ClientID VARCHAR2(100), MeasurementDate DATE, MeasurementTime TIMESTAMP,
  Login NUMBER(12), ApplyMetadata NUMBER(12), Read NUMBER(12), Add NUMBER(12), AddCommit NUMBER(12), Update NUMBER(12),
  UpdateCommit NUMBER(12), Delete NUMBER(12), DeleteCommit NUMBER(12), Init NUMBER(12), Comment VARCHAR2(200), PRIMARY KEY (ID));

-- com.ixnovia.erp.sales.OrderLine; product (REF): MANY the line, ONE the product
CREATE TABLE erp_orderline (ID INTEGER NOT NULL, quantity INTEGER, unitPrice NUMBER(12,2), PRIMARY KEY (ID));
CREATE TABLE erp_orderline_product (ONE INTEGER NOT NULL, MANY INTEGER NOT NULL, MainFlag INTEGER DEFAULT 0);

-- com.ixnovia.erp.sales.Order; customer (REF): MANY the order, ONE the customer; lines (TAB) and
-- attachment (BIN): ONE the order, MANY the line or the plaant_bindata record
CREATE TABLE erp_order (ID INTEGER NOT NULL, orderNo VARCHAR2(20), orderDate DATE, priority VARCHAR2(20), paid INTEGER,
  total NUMBER(12,2), PRIMARY KEY (ID));
CREATE TABLE erp_order_customer (ONE INTEGER NOT NULL, MANY INTEGER NOT NULL, MainFlag INTEGER DEFAULT 0);
CREATE TABLE erp_order_lines (ONE INTEGER NOT NULL, MANY INTEGER NOT NULL, MainFlag INTEGER DEFAULT 0);
CREATE TABLE erp_order_attachment (ONE INTEGER NOT NULL, MANY INTEGER NOT NULL, MainFlag INTEGER DEFAULT 0);

-------------------------------------------------------------------- first data

-- (the e-mail address and the names are the identity's properties in the repository:
-- app/shop/system/users/admin)
INSERT INTO plaant_usertree (userid, username, principal, status) VALUES ('admin', 'admin', 'admin', 'active');

-- ORD-<year>-0001, ORD-<year>-0002, ...: the order numbers (com.ixnovia.erp.sales.OrderEntity)
INSERT INTO plaant_numericseries (id, seriename, actualnumber, actualyear, yearserie, step, genfr, minvalue, maxvalue,
  allowmanualentry, leadingzeros, cycled, masque, remark)
  VALUES (1, 'ORDER', 3, EXTRACT(YEAR FROM CURRENT_DATE), 1, 1, 1, 1, 9999, 0, 1, 0, 'ORD-#Y-9999', 'Order numbers');

INSERT INTO erp_customer (ID, name, email, city, category, active, notes) VALUES (1, 'Alder and Sons', 'office@alder.example', 'Brno', 'wholesale', 1, 'Pays within 14 days.');
INSERT INTO erp_customer (ID, name, email, city, category, active, notes) VALUES (2, 'Birch Retail', 'shop@birch.example', 'Praha', 'retail', 1, NULL);
INSERT INTO erp_customer (ID, name, email, city, category, active, notes) VALUES (3, 'Cedar Partners', 'info@cedar.example', 'Ostrava', 'partner', 0, 'Contract renewed yearly.');

INSERT INTO erp_product (ID, code, name, price, stock, description) VALUES (1, 'P-100', 'Oak table', 249.00, 12, 'Solid oak, 160 x 90 cm.');
INSERT INTO erp_product (ID, code, name, price, stock, description) VALUES (2, 'P-200', 'Beech chair', 59.90, 48, 'Stackable.');
INSERT INTO erp_product (ID, code, name, price, stock, description) VALUES (3, 'P-300', 'Pine shelf', 89.50, 20, NULL);

INSERT INTO erp_order (ID, orderNo, orderDate, priority, paid, total) VALUES (1, 'ORD-' || EXTRACT(YEAR FROM CURRENT_DATE) || '-0001', CURRENT_DATE, 'normal', 1, 488.60);
INSERT INTO erp_order (ID, orderNo, orderDate, priority, paid, total) VALUES (2, 'ORD-' || EXTRACT(YEAR FROM CURRENT_DATE) || '-0002', CURRENT_DATE, 'high', 0, 179.00);
INSERT INTO erp_order (ID, orderNo, orderDate, priority, paid, total) VALUES (3, 'ORD-' || EXTRACT(YEAR FROM CURRENT_DATE) || '-0003', CURRENT_DATE, 'low', 0, 249.00);
INSERT INTO erp_order_customer (ONE, MANY, MainFlag) VALUES (1, 1, 0);
INSERT INTO erp_order_customer (ONE, MANY, MainFlag) VALUES (2, 2, 0);
INSERT INTO erp_order_customer (ONE, MANY, MainFlag) VALUES (1, 3, 0);
-- the state machine Order of each order, in its initial state "new", as the client leaves a new
-- order (StateMachinesDbAdapter: the metastates are the XStream form of the map state=new)
INSERT INTO plaant_state_machines (desk, recordpk, metastates) VALUES ('com.ixnovia.erp.sales.Order', '1',
  STRINGTOUTF8('<map><entry><string>state</string><string>new</string></entry></map>'));
INSERT INTO plaant_state_machines (desk, recordpk, metastates) VALUES ('com.ixnovia.erp.sales.Order', '2',
  STRINGTOUTF8('<map><entry><string>state</string><string>new</string></entry></map>'));
INSERT INTO plaant_state_machines (desk, recordpk, metastates) VALUES ('com.ixnovia.erp.sales.Order', '3',
  STRINGTOUTF8('<map><entry><string>state</string><string>new</string></entry></map>'));
INSERT INTO plaant_sm_states (desk, recordpk, state) VALUES ('com.ixnovia.erp.sales.Order', '1', 'new');
INSERT INTO plaant_sm_states (desk, recordpk, state) VALUES ('com.ixnovia.erp.sales.Order', '2', 'new');
INSERT INTO plaant_sm_states (desk, recordpk, state) VALUES ('com.ixnovia.erp.sales.Order', '3', 'new');

INSERT INTO erp_orderline (ID, quantity, unitPrice) VALUES (1, 1, 249.00);
INSERT INTO erp_orderline (ID, quantity, unitPrice) VALUES (2, 4, 59.90);
INSERT INTO erp_orderline (ID, quantity, unitPrice) VALUES (3, 2, 89.50);
INSERT INTO erp_orderline (ID, quantity, unitPrice) VALUES (4, 1, 249.00);
INSERT INTO erp_orderline_product (ONE, MANY, MainFlag) VALUES (1, 1, 0);
INSERT INTO erp_orderline_product (ONE, MANY, MainFlag) VALUES (2, 2, 0);
INSERT INTO erp_orderline_product (ONE, MANY, MainFlag) VALUES (3, 3, 0);
INSERT INTO erp_orderline_product (ONE, MANY, MainFlag) VALUES (1, 4, 0);
INSERT INTO erp_order_lines (ONE, MANY, MainFlag) VALUES (1, 1, 0);
INSERT INTO erp_order_lines (ONE, MANY, MainFlag) VALUES (1, 2, 0);
INSERT INTO erp_order_lines (ONE, MANY, MainFlag) VALUES (2, 3, 0);
INSERT INTO erp_order_lines (ONE, MANY, MainFlag) VALUES (3, 4, 0);

-- the last id of each root desk (aligned again from max(id) when the server starts)
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.erp.customer.Customer', 3);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.erp.product.Product', 3);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.erp.sales.OrderLine', 4);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.erp.sales.Order', 3);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.speedtest.SpeedData', 0);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.speedtest.SpeedResults', 0);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.plaant.numseries.NumericSeries', 1);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.plaant.history.HistoryAdmin', 0);
INSERT INTO plaant_ids (deskName, id) VALUES ('com.ixnovia.plaant.monitor.Monitor', 0);
INSERT INTO plaant_ids (deskName, id) VALUES ('plaant_bindata', 0);
