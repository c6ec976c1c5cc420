/*
 * Creates and versions the SQLite database behind the app's person, account, book, category,
 * budget, task and message tables. A fresh install runs onCreate, which builds the base tables,
 * seeds four default books with their categories through initDb, then replays onUpgrade from
 * version 1 so new and upgraded databases end with one schema. onUpgrade steps through the
 * versions between old and new and applies the one migration, upgradeToVersion4, which adds
 * columns and then runs dateRepair on existing rows. Category uuids written by initDb and those
 * rebuilt in dateRepair follow the same numbering, so the two must change together.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * desc : 主要用于维护数据库升级
 */
public class SqliteHelper extends SQLiteOpenHelper {
    /**
     * the version of database
     */
    private final static int VERSION = 4;
    /**
     * the name of database
     */
    private final static String DB_NAME = "info_db";
    /**
     * 人信息
     */
    public final static String TABLE_PERSON = "PERSON";
    /**
     * 帐户信息
     */
    public final static String TABLE_ACCOUNT = "ACCOUNT";
    /**
     * 帐户表
     */
    public final static String TABLE_ACCOUNTBOOK = "ACCOUNTBOOK";
    /**
     * 帐目类型
     */
    public final static String TABLE_BOOKCATEGORY = "BOOKCATEGORY";
    /**
     * 自动计账
     */
    public final static String TABLE_AUTOACCOUNT = "AUTOACCOUNT";
    /**
     * 预算设置
     */
    public final static String TABLE_BUGSET = "BUGSET";
    /**
     * 后台执行的任务表
     */
    public final static String TABLE_TASK = "TASK";
    /**
     * 消息表
     */
    public final static String TABLE_MESSAGE = "MESSAGE";

    /**
     * Lets a caller choose the database name, cursor factory and version instead of the defaults
     * used by the single-argument constructor.
     */
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens DB_NAME at VERSION; SQLiteOpenHelper calls onCreate or onUpgrade when the database is
     * opened, depending on the version stored in the file.
     */
    public SqliteHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    //第一次创建数据库的时候调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        //人信息表
        String sql1 = "create table " + TABLE_PERSON + "(_id " + "INTEGER" + " PRIMARY KEY,name varchar(10),mobile varchar(15)," +
                " photo_url varchar(100), localphoto_url varchar(100), token varchar(40), pwd varchar(40)," +
                " backup_time INTEGER, GRPAssword varchar(9), uuid varchar(40), is_auto_send INTEGER DEFAULT 0, is_auto_backup INTEGER DEFAULT 0, is_wifi_backup INTEGER DEFAULT 1," +
                " email varchar(40))";
        //帐目表
        String sql2 = "create table " + TABLE_ACCOUNT + "(_id " + "INTEGER" + " PRIMARY KEY,money varchar(40), textDetail varchar(40)," +
                "localImagePath varchar(40),remoteImagePath varchar(40), accountBookName varchar(40), accountBookUuid varchar(40)," +
                " localCreateDate INTEGER, category varchar(10), categoryUuid varchar(40), type INTEGER," +
                " isAutoRecode INTEGER, isDel INTEGER DEFAULT 0, isUpdate INTEGER DEFAULT 0," +
                " updateDate INTEGER, updateState INTEGER, uuid varchar(40), personId INTEGER)";
        //帐户表
        String sql3 = "create table " + TABLE_ACCOUNTBOOK + "(_id " + "INTEGER" + " PRIMARY KEY,name varchar(10),personId INTEGER,createDate INTEGER, bugset varchar(20) DEFAULT '3000', bugsetuuid varchar(40)," +
                " isDel INTEGER  DEFAULT 0, isUpdate INTEGER DEFAULT 0, updateDate INTEGER," +
                " updateState INTEGER, uuid varchar(40), type INTEGER)";
        //帐目类型表
        String sql5 = "create table " + TABLE_BOOKCATEGORY + "(_id " + "INTEGER" + " PRIMARY KEY,bookname varchar(4),bookuuid varchar(40),personId INTEGER,isDel INTEGER DEFAULT 0, isUserCreate INTEGER DEFAULT 0," +
                "isUpdate INTEGER DEFAULT 0, updateDate INTEGER, updateState INTEGER, uuid varchar(40), categoryname varchar(4))";
        //自动计账表
        String sql7 = "create table " + TABLE_AUTOACCOUNT + "(_id " + "INTEGER" + " PRIMARY KEY,timetype INTEGER, timedate INTEGER, type varchar(10)," +//type表示帐目类型，不是uuid
                "typeUuid varchar(40),isDel INTEGER  DEFAULT 0, localCreateDate INTEGER," +
                "uuid varchar(40), isUpdate INTEGER DEFAULT 0, updateDate INTEGER, updateState INTEGER, personId INTEGER, money varchar(20))";
        //预算表
        String sql8 = "create table " + TABLE_BUGSET + "(_id INTEGER" + " PRIMARY KEY,personId INTEGER, bookUuid INTEGER," +
                " createDate INTEGER, month INTEGER, isDel INTEGER  DEFAULT 0, budget varchar(20), isUpdate INTEGER DEFAULT 0," +
                " updateDate INTEGER, updateState INTEGER, uuid varchar(40))";
        //任务表
        String sql9 = "create table " + TABLE_TASK + "(_id " + "INTEGER" + " PRIMARY KEY,type varchar(10)," +
                "typeuuid varchar(40),localCreateDate INTEGER,iskeep INTEGER DEFAULT 0,autoUuid varchar(40),keepaccounttime INTEGER, money varchar(20))";
        //消息表
        String sql10 = "create table " + TABLE_MESSAGE + "(_id INTEGER PRIMARY KEY,title varchar(20),content varchar(100)," +
                "personId INTEGER, image varchar(40),isRead INTEGER DEFAULT 0,localCreateDate INTEGER,isDel INTEGER DEFAULT 0)";
        // All tables are created before initDb and the replayed upgrade, since both insert into or
        // alter these tables.
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql5);
        db.execSQL(sql7);
        db.execSQL(sql8);
        db.execSQL(sql9);
        db.execSQL(sql10);
        initDb(db);
        // Replaying the upgrade from version 1 runs upgradeToVersion4 here too, so isChecked,
        // isUpdate and the other added columns exist on new installs; without it PersonDbManger's
        // writes to those columns would fail.
        onUpgrade(db, 1, VERSION);
    }

    //数据库升级的时候调用
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop visits every version from oldVersion up to newVersion - 1 and only version 3
        // has a step; e.g. onCreate's call (1, 4) visits 1, 2 and 3 and runs upgradeToVersion4
        // once, as does an upgrade from 3 to 4.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 3:
                    upgradeToVersion4(db);
            }
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        //修改表
        String sql1 = "ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN isImageUpdate INTEGER DEFAULT 0";
        // Every added column defaults to 0, so existing PERSON and ACCOUNT rows read the new flags
        // as 0 after the migration.
        String sql2 = "ALTER TABLE " + TABLE_PERSON + " ADD COLUMN isChecked INTEGER DEFAULT 0";
        String sql3 = "ALTER TABLE " + TABLE_PERSON + " ADD COLUMN isUpdate INTEGER DEFAULT 0";
        String sql4 = "ALTER TABLE " + TABLE_PERSON + " ADD COLUMN isUpdateImage INTEGER DEFAULT 0";
        String sql5 = "ALTER TABLE " + TABLE_PERSON + " ADD COLUMN isDownload INTEGER DEFAULT 0";
        String sql6 = "ALTER TABLE " + TABLE_PERSON + " ADD COLUMN isLogin INTEGER DEFAULT 0";

        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);
        db.execSQL(sql6);
        // Repair runs after the columns are added; it sets null updateDate and updateState values
        // to 0 in ACCOUNT, AUTOACCOUNT, BOOKCATEGORY and BUGSET, deletes auto-recorded ACCOUNT
        // rows whose localCreateDate is today at 08:08:08 or 00:00:00, and fills missing
        // categoryUuid values from category names.
        dateRepair(db);
    }

    /**
     * 初始化默认的账本表和账目分类表
     *
     * @param db
     */
    private void initDb(SQLiteDatabase db) {
        // The four default books share personId -1 and a 3000 budget; their uuids are fixed so the
        // seeded categories and dateRepair can refer to them. The first book has type 0 and the
        // other three type 1.
        String sqlbook1 = "insert into " + TABLE_ACCOUNTBOOK + "(name,personId,bugset," +
                "createDate,updateDate,updateState,uuid,type) values ('日常',-1,3000," + System.currentTimeMillis() + "," +
                System.currentTimeMillis() + ",0,'" + "11111111" + "',0" + ")";
        String sqlbook2 = "insert into " + TABLE_ACCOUNTBOOK + "(name,personId,bugset," +
                "createDate,updateDate,updateState,uuid,type) values ('校园',-1,3000," + System.currentTimeMillis() + "," +
                System.currentTimeMillis() + ",0,'" + "22222222" + "',1" + ")";
        String sqlbook3 = "insert into " + TABLE_ACCOUNTBOOK + "(name,personId,bugset," +
                "createDate,updateDate,updateState,uuid,type) values ('出差',-1,3000," + System.currentTimeMillis() + "," +
                System.currentTimeMillis() + ",0,'" + "33333333" + "',1" + ")";
        String sqlbook4 = "insert into " + TABLE_ACCOUNTBOOK + "(name,personId,bugset," +
                "createDate,updateDate,updateState,uuid,type) values ('装修',-1,3000," + System.currentTimeMillis() + "," +
                System.currentTimeMillis() + ",0,'" + "44444444" + "',1" + ")";

        db.execSQL(sqlbook1);
        db.execSQL(sqlbook2);
        db.execSQL(sqlbook3);
        db.execSQL(sqlbook4);

        // Row i holds the category names for bookname[i] and bookuuid[i], so the three arrays must
        // keep the same order and a length of 4; the rows hold 20, 20, 10 and 20 names.
        String[][] type = {
                {"餐饮", "零食", "交通", "服饰", "健身", "医疗", "美容", "购物", "居家", "通讯", "烟酒", "学习", "日用", "旅游", "烂账", "关系", "电子", "娱乐", "宠物", "其它"},
                {"饭卡", "腐败", "水电", "网费","活动","电影","图书","通讯","旅游","KTV","日用","零食","交通","服饰","健身","医疗","美容","电子","娱乐","其它"},
                {"餐饮", "礼品", "烟酒", "酒店", "打车", "火车", "机票", "客车", "公关", "通讯"},
                {"沙发", "床", "电视柜", "衣柜", "冰箱", "洗衣机", "空调", "电视", "桌椅", "门窗", "地板", "瓷砖", "灯具", "厨具", "水电", "轻辅", "墙漆", "洁具", "灶具", "其它"}
        };
        String[] bookname = {"日常","校园","出差","装修"};
        String[] bookuuid = {"11111111","22222222","33333333","44444444"};
        for(int i=0;i<bookname.length;i++){
            for (int j = 0; j < type[i].length; j++) {
                // The category uuid is built by string concatenation, not arithmetic: "6666666" +
                // (i+1) + j gives 666666610 for book 1, category 0 and 6666666112 for book 1,
                // category 12. The uuid and bookuuid are written unquoted, and the varchar
                // columns' text affinity stores them as text.
                String sqlcategory1 = "insert into " + TABLE_BOOKCATEGORY + "(bookname,bookuuid,isUserCreate," +
                        "updateDate,updateState,uuid,categoryname) values ('" + bookname[i] + "'," + bookuuid[i] +",0," +
                        System.currentTimeMillis() + "," + 0 + "," + "6666666" + (i+1) + j + ",'" + type[i][j] + "')";
                db.execSQL(sqlcategory1);
            }
        }
    }

    /**
     * 数据修复
     *
     * @param db
     */
    private void dateRepair(SQLiteDatabase db) {
        //1.空的updateDate----0
        String update_account_time = "update account set updateDate=0 where updateDate is null";
        // SQLite table names are case-insensitive, so account here is the TABLE_ACCOUNT table.
        db.execSQL(update_account_time);

        //2.空的updateState-----0
        String update_account_state = "update account set updateState=0 where updateState is null";
        db.execSQL(update_account_state);

        //3.AUTOACCOUNT的updateState为null的改为0
        String update_auto_state = "update AUTOACCOUNT set updateState=0 where updateState is null";
        db.execSQL(update_auto_state);

        //4.BOOKCATEGORY的updateDate为null的改为0
        String update_category_time = "update BOOKCATEGORY set updateDate=0 where updateDate is null";
        db.execSQL(update_category_time);

        //5.BOOKCATEGORY的updateState为null的改为0
        String update_category_state = "update BOOKCATEGORY set updateState=0 where updateState is null";
        db.execSQL(update_category_state);
        //6.BUGSET表中updateDate为null的改为0
        String update_budget_time = "update BUGSET set updateDate=0 where updateDate is null";
        db.execSQL(update_budget_time);
        //7.BUGSET表中updateState为null的改为0
        String update_budget_state = "update BUGSET set updateState=0 where updateState is null";
        db.execSQL(update_budget_state);

        //8.删除创建时间为今天08:08:08或00:00:00的自动记账数据
        db.delete(TABLE_ACCOUNT ,"isAutoRecode=1 and localCreateDate in(?,?)",
                new String[]{Utils.parseDate(Utils.ymd.format(new Date()) + "08:08:08") + "", Utils.parseDate(Utils.ymd.format(new Date()) + "00:00:00") + ""});

        //9.账目category---》categoryUuid
        String[] type = {"餐饮", "零食", "交通", "服饰", "健身", "医疗", "美容", "购物", "居家", "通讯", "烟酒", "学习", "日用", "旅游", "烂账", "关系", "电子", "娱乐", "宠物", "其它"};
        // The names match initDb's first book, and the uuids rebuild what initDb generated for it:
        // indexes 0 to 9 give 666666610 to 666666619 and indexes 10 to 19 give 6666666110 to
        // 6666666119, e.g. index 12 becomes 6666666112.
        String[] uuid = new String[20];
        for (int i = 0; i < 10; i++) {
            uuid[i] = "66666661" + i;
        }
        for (int i = 10; i < 20; i++) {
            uuid[i] = "666666611" + (i - 10);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < type.length; i++) {
            map.put(type[i], uuid[i]);
        }
        // Only rows with a null categoryUuid are selected, so rows that already carry a uuid are
        // left as they are.
        Cursor c = db.query(TABLE_ACCOUNT, null, "categoryUuid is null", null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String typename = c.getString(c.getColumnIndex("category"));
                // Blank names are skipped; a name that is not in the map makes map.get return
                // null, so categoryUuid stays null for that row.
                if (!Utils.isBlank(typename)) {
                    ContentValues values = new ContentValues();
                    values.put("categoryUuid", map.get(typename));
                    // Each row is updated by its _id while the cursor is still open, and the
                    // cursor is closed once every row has been visited.
                    db.update(SqliteHelper.TABLE_ACCOUNT, values, "_id=?", new String[]{c.getInt(c.getColumnIndex("_id")) + ""});
                }
            }
            c.close();
        }
    }
}
