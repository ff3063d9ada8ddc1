package com.norrovel.dating.message.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.message.model.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages and group chats kept on the device, in the platform's SQLite database
 * "message.db". Each instance holds the database open until closeRealm().
 */
public class MessageDao {
    private final SQLiteDatabase mDb;

    public MessageDao() {
        mDb = App.getInstance().openOrCreateDatabase("message.db", Context.MODE_PRIVATE, null);
        mDb.execSQL("CREATE TABLE IF NOT EXISTS message (msg_id TEXT PRIMARY KEY, from_user TEXT,"
                + " to_user TEXT, content TEXT, time INTEGER, send_state INTEGER)");
        mDb.execSQL("CREATE TABLE IF NOT EXISTS group_chat (room TEXT PRIMARY KEY)");
    }

    /**
     * Stores the message; one already stored under its id stays as it is.
     */
    public void saveMsg(Msg msg) {
        mDb.execSQL("INSERT OR IGNORE INTO message VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{msg.msgId, msg.fromUser, msg.toUser, msg.content, msg.time, msg.sendState});
    }

    /**
     * Marks the send state of the stored message with this app message id.
     */
    public void updateMsgSendState(String appMessageId, int code) {
        mDb.execSQL("UPDATE message SET send_state = ? WHERE msg_id = ?", new Object[]{code, appMessageId});
    }

    /**
     * The JIDs of the group chat rooms the user is in.
     */
    public List<String> getGroupChats() {
        List<String> rooms = new ArrayList<>();
        Cursor cursor = mDb.rawQuery("SELECT room FROM group_chat", null);
        while (cursor.moveToNext()) {
            rooms.add(cursor.getString(0));
        }
        cursor.close();
        return rooms;
    }

    /**
     * Closes the database.
     */
    public void closeRealm() {
        mDb.close();
    }
}
