/*
 * Keeps the app's local SQLite data in three tables: inbox messages, chat messages and the harga
 * product table, each keyed by an INTEGER PRIMARY KEY id. The harga table is not made when the
 * file is first created; createtabelHarga, or onUpgrade from 1 to 2, must run before addHarga,
 * getHargaProduk, getListHarga or isTableExists can reach it. Write methods each open the writable
 * database and close it when done. Read methods walk a Cursor into a list of model objects and
 * close only the cursor. Readers fetch columns by position, so they depend on the column order in
 * the CREATE TABLE strings.
 */
package com.dev.mywallet.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dev.mywallet.model.ChatMessage;
import com.dev.mywallet.model.Harga;
import com.dev.mywallet.model.MessageInbox;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    //Versi database
    private static final int DATABASE_VERSION = 1;

    //Nama file database
    private static final String DATABASE_NAME = "db_aepulsa_mobile";

    //Nama table message
    private static final String TABLE_MESSAGES = "table_message";

    //Nama kolom database message
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAMA = "nama";
    private static final String COLUMN_MESSAGE = "message";
    private static final String COLUMN_DATE = "tanggal";

    //buat sql query
    private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE " + TABLE_MESSAGES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_NAMA + " TEXT,"
            + COLUMN_MESSAGE + " TEXT,"
            + COLUMN_DATE + " TEXT"
            + ")";

    //Nama table harga
    private static final String TABLE_HARGAPRODUK = "table_harga";

    //Nama kolom
    private static final String HARGAPRODUK_ID = "id";
    /**
     * The Java name differs from the column: this is the kode column, declared UNIQUE below, which
     * addHarga and getHargaProduk match on.
     */
    private static final String HARGAPRODUK_NAMA = "kode";
    private static final String HARGAPRODUK_OP = "provider";
    private static final String HARGAPRODUK_NOMINAL = "nominal";
    private static final String HARGAPRODUK_HARGA = "harga";

    //Buat sql query
    private static final String CREATE_TABLE_HARGAPULSA = "CREATE TABLE " + TABLE_HARGAPRODUK + "("
            + HARGAPRODUK_ID + " INTEGER PRIMARY KEY,"
            + HARGAPRODUK_NAMA + " TEXT UNIQUE, "
            + HARGAPRODUK_OP + " TEXT ,"
            + HARGAPRODUK_NOMINAL + " TEXT,"
            + HARGAPRODUK_HARGA + " INTEGER"
            + ")";

    /**
     * IF EXISTS makes the drop a no-op when the table was never created.
     */
    private static final String DROPTABELHARGA = "DROP TABLE IF EXISTS " + TABLE_HARGAPRODUK;


    //Nama table chat
    private static final String TABLE_CHAT = "table_chat";

    //Nama table field
    private static final String CHAT_ID = "id";
    private static final String CHAT_NAMA = "nama";
    private static final String CHAT_MESSAGE = "message";
    private static final String CHAT_DATE = "tanggal";

    /**
     * Same column layout as the message table, so the two are read with the same indexes.
     */
    private static final String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT + "("
            + CHAT_ID + " INTEGER PRIMARY KEY,"
            + CHAT_NAMA + " TEXT,"
            + CHAT_MESSAGE + " TEXT,"
            + CHAT_DATE + " TEXT"
            + ")";




    /**
     * Passing the name and version only records them; the file is opened, and onCreate or
     * onUpgrade runs, on the first getWritableDatabase or getReadableDatabase call.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this once, on a new database file, and makes only the message and chat
     * tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Buat table message baru pada db
        db.execSQL(CREATE_MESSAGES_TABLE);

        //Buat table chat
        db.execSQL(CREATE_CHAT_TABLE);
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION, so while
     * that constant is 1 none of these branches run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("masuk oldVersion:" + oldVersion);

        // Going from 1 to 2 adds only the harga table and leaves existing message and chat rows in
        // place.
        if( oldVersion == 1 && newVersion == 2){
            db.execSQL(CREATE_TABLE_HARGAPULSA);
        }else if( newVersion == 3){

        }else if (oldVersion == 1){
            onCreate(db);
        }


    }

    //Menambah table message
    public void addMessage(MessageInbox messageInbox){

        //Open connection to write data
        SQLiteDatabase db = this.getWritableDatabase();

        //Key - value
        ContentValues values = new ContentValues();
        // id is left out, so SQLite assigns the next INTEGER PRIMARY KEY value, which
        // getSemuaInbox sorts on.
        values.put(COLUMN_NAMA, messageInbox.getNama());
        values.put(COLUMN_MESSAGE, messageInbox.getMessage());
        values.put(COLUMN_DATE,messageInbox.getTanggal());

        //Insert row
        db.insert(TABLE_MESSAGES, null, values);
        // After close, the next getWritableDatabase call reopens the file.
        db.close();
    }

    /**
     * Maps ChatMessage username, message and createdAt onto the nama, message and tanggal columns;
     * SQLite assigns id.
     */
    public void addChat(ChatMessage chatMessage){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CHAT_NAMA,chatMessage.getUsername());
        values.put(CHAT_MESSAGE,chatMessage.getMessage());
        values.put(CHAT_DATE,chatMessage.getCreatedAt());

        db.insert(TABLE_CHAT,null,values);
        db.close();
    }

    /**
     * Plain CREATE TABLE throws SQLiteException if the harga table already exists, so
     * droptabelHarga has to run first when rebuilding it.
     */
    public void createtabelHarga(){
        SQLiteDatabase db = this.getWritableDatabase();
        //Buat table harga baru pada db
        db.execSQL(CREATE_TABLE_HARGAPULSA);
        db.close();
    }

    /**
     * Removes the harga table together with all its rows; deleteAllHarga empties it but keeps it.
     */
    public void droptabelHarga(){
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(DROPTABELHARGA);
        db.close();
    }

    //Menambah table harga produk
    public int addHarga(Harga harga){
        // Stays 0 only when an SQLiteException is thrown before insert returns.
        int insert = 0;
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(HARGAPRODUK_NAMA, harga.getName());
            values.put(HARGAPRODUK_OP, harga.getProvider());
            values.put(HARGAPRODUK_NOMINAL,harga.getNominal());
            values.put(HARGAPRODUK_HARGA,harga.getHarga());

            //insert row
            insert = Long.valueOf (db.insert(TABLE_HARGAPRODUK, null, values)).intValue();

            // On that failure the row with the same kode is overwritten, and insert becomes the
            // count of updated rows. For example, adding kode "A" twice returns the new row id the
            // first time and 1 the second.
            if( insert == -1){
                insert = db.update(TABLE_HARGAPRODUK, values, HARGAPRODUK_NAMA + " = ?", new String[] { harga.getName() });
            }

            db.close();
        }catch (SQLiteException e){
            // The error is only printed; the method returns whatever insert last held.
            System.out.println("masuk exception==" + e.getMessage() );
        }

        return insert;
    }

    //Mendapatkan semua data message dari setiap baris
    public List<MessageInbox> getSemuaInbox(){
        System.out.println("getSemuaMahasiswa db");
        List<MessageInbox> messageInboxList = new ArrayList<MessageInbox>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Descending id puts the newest message first; positions 0 to 3 match id, nama, message
        // and tanggal in CREATE_MESSAGES_TABLE.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MESSAGES+ " order by "+ COLUMN_ID +" desc",null);
        //Membuat looping untuk mendapatkan semua datanya dari table message
        if(cursor.moveToFirst()){
            do {
                MessageInbox messageInbox = new MessageInbox(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
                //Menambahkan data ke array list
                messageInboxList.add(messageInbox);
            }while (cursor.moveToNext());
        }
        // An empty table skips the loop and yields an empty list, not null.
        cursor.close();

        return messageInboxList;
    }

    public List<ChatMessage> getDataChat(){
        List<ChatMessage> chatLists = new ArrayList<ChatMessage>();
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no ORDER BY, so rows arrive in whatever order SQLite scans them.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT,null);

        if(cursor.moveToFirst()){
            do {
                // Position 0 (id) is skipped, and 1 to 3 feed username, message and createdAt.
                ChatMessage chatMessage = new ChatMessage(cursor.getString(1),cursor.getString(2),cursor.getString(3));
                //Menambahkan data ke array list
                chatLists.add(chatMessage);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return chatLists;
    }

    public void deleteMessage(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null id becomes the text "null" through String.valueOf and matches no integer id.
        db.delete(TABLE_MESSAGES,COLUMN_ID + " = ?",new String[] { String.valueOf(id)});
        db.close();
    }

    public void deleteAllMessage(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all messages go but the table stays.
        db.delete(TABLE_MESSAGES,"1",null);
        db.close();
    }

    public void clearChat(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same all-rows delete as deleteAllMessage, applied to the chat table.
        db.delete(TABLE_CHAT,"1",null);
        db.close();
    }

    /**
     * Returns the harga column (position 4) as text for the given kode, or "" when no row matches
     * or the query throws.
     */
    public String getHargaProduk(String kode){
        String harga = "";

        //Query untuk cek data
        String selectQuery = "SELECT * FROM " + TABLE_HARGAPRODUK + " where "+ HARGAPRODUK_NAMA+" = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(kode) });

            if (cursor.moveToFirst()) {
                do {
                    // kode is UNIQUE, so this loop sees at most one row.
                    harga = cursor.getString(4);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (SQLiteException e){
            System.out.println("masuk SQLiteException=" + e.getMessage());
        }

        return harga;
    }

    public List<Harga> getListHarga(){
        List<Harga> hargaList = new ArrayList<Harga>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HARGAPRODUK + " order by "+ HARGAPRODUK_ID +" desc",null);

        if(cursor.moveToFirst()){
            do{
                // Every column is read as a string, in table order: id, kode, provider, nominal,
                // harga.
                Harga harga = new Harga(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4));
                //masukkan ke array list
                hargaList.add(harga);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return hargaList;

    }

    /**
     * Matches on id, not kode. SQLite's INTEGER affinity stores numeric text such as "5000" as the
     * integer 5000.
     */
    public void updateHarga(String id,String harga){
        System.out.println("masuk updateHarga=" + id + " :" + harga);
        ContentValues val = new ContentValues();
        val.put(HARGAPRODUK_HARGA,harga);

        SQLiteDatabase db = this.getWritableDatabase();

        //Update
        db.update(TABLE_HARGAPRODUK,val,HARGAPRODUK_ID + " = ?",new String[] {String.valueOf(id)});
        db.close();
    }

    public void deleteAllHarga(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HARGAPRODUK,"1",null);
        db.close();
    }

    public void deleteHarga(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id, unlike addHarga, which matches rows by kode.
        db.delete(TABLE_HARGAPRODUK,HARGAPRODUK_ID + " = ?",new String[] { String.valueOf(id)});
        db.close();
    }


    /**
     * Counts every harga row with a full SELECT; rawQuery throws SQLiteException if that table was
     * never created.
     */
    public int isTableExists(String tableName) {
        final Cursor cursor = getReadableDatabase().rawQuery("SELECT  * FROM "+ TABLE_HARGAPRODUK,null);
        final int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Returns the compile-time constant, not the version stored in the database file.
     */
    public int getVersion(){
        return DATABASE_VERSION;
    }

}
