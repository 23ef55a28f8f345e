/*
 * Keeps a local greenDAO cache of chat topics, their members, messages and sticker packs, and
 * converts between stored rows and the in-app Message types. One shared instance holds the DAOs
 * from DaoManager and the preferences, both built from the first Context it is given. Topics are
 * looked up by their server topic id, but users and messages point to a topic through the topic
 * row's local key, so most methods first resolve the topic with getTopicEntityById and do nothing
 * when it is missing. syncMessages clears every cached message and then, topic by topic in
 * background Bolts tasks, requests the latest history from the server, stores it and updates the
 * topic row's last-message preview, which posts a TopicUpdateEvent on the default EventBus.
 */
package com.torderio.chat.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import com.torderio.chat.commons.JsonUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.commons.Util;
import de.greenrobot.dao.query.Query;
import com.torderio.chat.model.Alias;
import com.torderio.chat.model.DaoManager;
import com.torderio.chat.model.Event;
import com.torderio.chat.model.ImageMessage;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.MessageEntity;
import com.torderio.chat.model.MessageEntityDao;
import com.torderio.chat.model.Sticker;
import com.torderio.chat.model.StickerDao;
import com.torderio.chat.model.StickerMessage;
import com.torderio.chat.model.StickerPack;
import com.torderio.chat.model.StickerPackDao;
import com.torderio.chat.model.TextMessage;
import com.torderio.chat.model.TopicEntity;
import com.torderio.chat.model.TopicEntityDao;
import com.torderio.chat.model.UserEntity;
import com.torderio.chat.model.UserEntityDao;
import com.torderio.chat.model.VoiceMessage;
import com.torderio.chat.network.NetworkOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method works on the DAO fields set once in the constructor, so all callers share the same
 * database handles and preferences through getInstance.
 */
public class ConversationManager {
    private static final String TAG = ConversationManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and kept for the life of the process; later calls return it
     * whatever Context they pass.
     */
    private static ConversationManager defaultInstance;
    /**
     * The Context given on first creation; it is used again later to find the server URL when
     * history is requested.
     */
    private Context context;
    private TopicEntityDao topicEntityDao;
    private MessageEntityDao messageEntityDao;
    private UserEntityDao userEntityDao;
    /**
     * Provides the access token placed in the history request URL built in getLatestMessages.
     */
    private TordeRioPreferences preferences;
    private StickerPackDao stickerPackDao;
    private StickerDao stickerDao;

    /**
     * Double-checked creation: the first null check skips the lock once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ConversationManager getInstance(Context context) {
        if (defaultInstance == null) {
            synchronized (ConversationManager.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ConversationManager(context);
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Private so that getInstance is the only way to get an instance; the preferences and DAOs are
     * ready before getInstance returns.
     */
    private ConversationManager(Context context) {
        this.context = context;
        if (preferences == null)
            preferences = TordeRioPreferences.getInstance().init(context);
        initDao();
    }

    /**
     * All five DAOs come from the same DaoManager for this context, so the rows they read and
     * write live in one database.
     */
    private void initDao() {
        DaoManager daoManager = DaoManager.getInstance(context);
        topicEntityDao = daoManager.getTopicEntityDao();
        messageEntityDao = daoManager.getMessageEntityDao();
        userEntityDao = daoManager.getUserEntityDao();
        stickerPackDao = daoManager.getStickerPackDao();
        stickerDao = daoManager.getStickerDao();
    }

    /**
     * Each user row gets the topic row's local key as its foreign key before insert, so a user
     * belongs to one topic per row. No existing row is checked, so saving the same list twice
     * stores each user twice. An unknown topic id saves nothing.
     */
    public void saveTopicUserList(String topicId, List<UserEntity> userList) {
        TopicEntity topicEntity = getTopicEntityById(topicId);
        if (topicEntity != null) {
            for (UserEntity user : userList) {
                user.setTopicId(topicEntity.getId());
                userEntityDao.insert(user);
            }
        }
    }

    /**
     * Removes the user's row linked to this topic; the user's rows in other topics stay.
     */
    public void removeUser(UserEntity user, String topicId) {
        TopicEntity topicEntity = getTopicEntityById(topicId);
        if (topicEntity != null) {
            // The match needs both the user id and this topic's local key; limit(1) keeps unique()
            // from failing when the same user was stored twice for the topic.
            UserEntity userEntity = userEntityDao.queryBuilder().where(UserEntityDao.Properties.UserId.eq(user.getUserId()),
                    UserEntityDao.Properties.TopicId.eq(topicEntity.getId())).limit(1).unique();
            if (userEntity != null)
                userEntityDao.delete(userEntity);
        }
    }

    /**
     * Returns every user row linked to the topic's local key, or a new empty list when the topic
     * is not cached, so callers never get null.
     */
    public List<UserEntity> getTopicUserList(String topicId) {
        TopicEntity topicEntity = getTopicEntityById(topicId);
        List<UserEntity> userEntities = null;
        if (topicEntity != null) {
            userEntities = userEntityDao.queryBuilder()
                    .where(UserEntityDao.Properties.TopicId.eq(topicEntity.getId()))
                    .list();
            return userEntities;
        }
        return new ArrayList<>();
    }

    /**
     * Gives the server message id of the newest delivered message in the topic, or an empty string
     * when the topic is unknown or has no such message.
     */
    public String getAfterMessageId(String topicId) {
        TopicEntity topicEntity = getTopicEntityById(topicId);
        if (topicEntity != null) {
            // Only rows with status 0 and a non-empty message id count; action rows stored without
            // an id hold an empty string and are left out here.
            List<MessageEntity> messageEntities = messageEntityDao
                    .queryBuilder()
                    .where(MessageEntityDao.Properties.TopicId.eq(topicEntity.getId()),
                            MessageEntityDao.Properties.Status.eq(0),
                            MessageEntityDao.Properties.MessageId.notEq("")).list();
            if (messageEntities.size() > 0) {
                // The newest is chosen by timestamp through MessageComparator, not by row order;
                // with stamps 100, 300 and 200 the row stamped 300 is returned.
                MessageEntity messageEntity = Collections.max(messageEntities, new MessageComparator());
                return messageEntity.getMessageId();
            }
        }
        return "";
    }

    /**
     * Returns one page of at most 20 cached messages, newest first by local row key. Offset 0
     * gives the 20 most recent rows and offset 20 the 20 before those. The loop below walks the
     * page backwards, so the returned list runs oldest to newest. Rows whose type is not one of
     * the known ones are skipped, so a page can hold fewer than 20 messages. An unknown topic
     * gives an empty list.
     */
    public List<Message> getCachedChatHistory(String topicId, int offset) {
        List<Message> messages = new ArrayList<>();
        TopicEntity topicEntity = getTopicEntityById(topicId);
        if (topicEntity == null)
            return messages;
        // Sorting is on the local auto-increment key, so the page follows insert order rather than
        // message timestamps.
        List<MessageEntity> messageEntities = messageEntityDao.queryBuilder()
                .where(MessageEntityDao.Properties.TopicId.eq(topicEntity.getId()))
                .orderDesc(MessageEntityDao.Properties.Id)
                .offset(offset)
                .limit(20)
                .list();
        if (messageEntities.size() > 0) {
            int size = messageEntities.size();
            // Walking from the last index to 0 flips the newest-first page into the order it is
            // shown in.
            for (int i = size - 1; i >= 0; i--) {
                MessageEntity messageEntity = messageEntities.get(i);
                String type = messageEntity.getType();
                // The stored type must be non-null; each branch compares it ignoring case and
                // rebuilds the matching Message subclass.
                if (type.equalsIgnoreCase("text")) {
                    TextMessage textMessage = new TextMessage();
                    textMessage.setText(messageEntity.getText());
                    // A missing or empty stored color is replaced by a fixed default, so text
                    // messages never leave here without a color.
                    if (messageEntity.getTextColor() == null || TextUtils.isEmpty(messageEntity.getTextColor()))
                        textMessage.setTextColor("000000");
                    else
                        textMessage.setTextColor(messageEntity.getTextColor());
                    textMessage.setFromUserId(messageEntity.getFromUserId());
                    textMessage.setFromAliasId(messageEntity.getFromAliasId());
                    textMessage.setFromUserName(messageEntity.getFromUserName());
                    textMessage.setType("text");
                    textMessage.setTimestamp(messageEntity.getTimestamp());
                    textMessage.setStatus(messageEntity.getStatus());
                    textMessage.setMessageId(messageEntity.getMessageId());
                    messages.add(textMessage);

                } else if (type.equalsIgnoreCase("image")) {
                    ImageMessage imageMessage = new ImageMessage();
                    imageMessage.setFromUserId(messageEntity.getFromUserId());
                    imageMessage.setFromAliasId(messageEntity.getFromAliasId());
                    imageMessage.setFromUserName(messageEntity.getFromUserName());
                    imageMessage.setAttachmentId(messageEntity.getAttachmentId());
                    imageMessage.setHeight(messageEntity.getHeight());
                    // The image's local path is read from the thumbnail column, the same column
                    // updateImageMessage writes the local path into.
                    imageMessage.setLocalPath(messageEntity.getAttachmentThumb());
                    imageMessage.setUrl(messageEntity.getAttachmentUrl());
                    imageMessage.setWidth(messageEntity.getWidth());
                    imageMessage.setType("image");
                    imageMessage.setMessageId(messageEntity.getMessageId());
                    imageMessage.setTimestamp(messageEntity.getTimestamp());
                    imageMessage.setStatus(messageEntity.getStatus());
                    messages.add(imageMessage);

                } else if (type.equalsIgnoreCase("sticky")) {
                    StickerMessage stickerMessage = new StickerMessage();
                    stickerMessage.setFromUserId(messageEntity.getFromUserId());
                    stickerMessage.setFromAliasId(messageEntity.getFromAliasId());
                    stickerMessage.setFromUserName(messageEntity.getFromUserName());
                    stickerMessage.setStickerId(messageEntity.getStickerId());
                    stickerMessage.setType("sticky");
                    stickerMessage.setTimestamp(messageEntity.getTimestamp());
                    stickerMessage.setStatus(messageEntity.getStatus());
                    stickerMessage.setMessageId(messageEntity.getMessageId());
                    messages.add(stickerMessage);
                } else if (type.equalsIgnoreCase("voice")) {
                    VoiceMessage voiceMessage = new VoiceMessage();
                    voiceMessage.setFromUserId(messageEntity.getFromUserId());
                    voiceMessage.setFromAliasId(messageEntity.getFromAliasId());
                    voiceMessage.setFromUserName(messageEntity.getFromUserName());
                    voiceMessage.setAttachmentId(messageEntity.getAttachmentId());
                    voiceMessage.setUrl(messageEntity.getAttachmentUrl());
                    voiceMessage.setLength(messageEntity.getLength());
                    voiceMessage.setType("voice");
                    voiceMessage.setMessageId(messageEntity.getMessageId());
                    voiceMessage.setTimestamp(messageEntity.getTimestamp());
                    voiceMessage.setStatus(messageEntity.getStatus());
                    messages.add(voiceMessage);
                } else if (type.equalsIgnoreCase("add_user") ||
                        type.equalsIgnoreCase("kick_user")) {
                    // Member add and kick notices come back as TextMessage carrying only text,
                    // type and message id; sender, timestamp and status are not set on them.
                    TextMessage actionMessage = new TextMessage();
                    actionMessage.setText(messageEntity.getText());
                    actionMessage.setType(type);
                    if (messageEntity.getMessageId() != null)
                        actionMessage.setMessageId(messageEntity.getMessageId());
                    messages.add(actionMessage);
                }
            }
            return messages;
        }

        return messages;
    }

    /**
     * Builds the one-line preview shown for a topic: the text itself for text messages, or a
     * sentence naming the sender's full name for image, voice and sticker messages. Any other type
     * gives an empty string.
     */
    public static String getLastReceivedMessage(Context context, JSONObject data) {
        String lastMessage = "";
        try {
            String messageType = data.getString("type");
            // TextUtils.equals is case-sensitive, unlike the equalsIgnoreCase checks used for
            // stored rows, so a type of "Text" matches no branch.
            if (TextUtils.equals(messageType, "text")) {
                lastMessage = data.getString("text");
            } else if (TextUtils.equals(messageType, "image")) {
                JSONObject from = data.getJSONObject("from");
                String userName = from.getString("fullname");
                lastMessage = String.format("%s sent an image", userName);
            } else if (TextUtils.equals(messageType, "voice")) {
                JSONObject from = data.getJSONObject("from");
                String userName = from.getString("fullname");
                lastMessage = String.format("%s sent a voice message", userName);
            } else if (TextUtils.equals(messageType, "sticky")) {
                JSONObject from = data.getJSONObject("from");
                String userName = from.getString("fullname");
                lastMessage = String.format("%s sent a sticker", userName);
            }
        } catch (JSONException e) {
            // A missing key such as "from" or "fullname" ends up here; the trace is printed and
            // the empty preview is returned instead of an exception.
            e.printStackTrace();
        }

        return lastMessage;
    }

    /**
     * Lists at most six names. With 5 names all are joined; with 9 names the first 6 are joined
     * and ", 3 more" is appended, since 9 - 6 = 3.
     */
    public static String getSeenMessage(Context context, List<String> seenList) {
        String text = "Seen by %s";
        // A list of exactly 7 falls to the second branch and gives six names plus ", 1 more".
        if (seenList.size() < 7) {
            return String.format(text, TextUtils.join(", ", seenList));
        }
        return String.format(text, TextUtils.join(", ", seenList.subList(0, 6)))
                + ", " + (seenList.size() - 6) + " more";
    }

    /**
     * Orders message rows by their timestamps after Util.getFullUnixTime turns them into long
     * values, so getAfterMessageId can pick the latest one.
     */
    private class MessageComparator implements Comparator<MessageEntity> {

        @Override
        public int compare(MessageEntity obj1, MessageEntity obj2) {
            long time1 = Util.getFullUnixTime(obj1.getTimestamp());
            long time2 = Util.getFullUnixTime(obj2.getTimestamp());
            return (time1 > time2) ? 1 : -1;
        }
    }

    /**
     * Inserts a new topic row copied from the given topic only when no row has its server topic
     * id; otherwise the existing row is returned unchanged, so fields that differ in the argument
     * are not written.
     */
    public TopicEntity addTopicToDB(TopicEntity topic) {
        TopicEntity topicEntity;
        if (!checkTopicExists(topic.getTopicId())) {
            topicEntity = new TopicEntity();
            topicEntity.setTopicId(topic.getTopicId());
            topicEntity.setName(topic.getName());
            topicEntity.setImage(topic.getImage());
            topicEntity.setType(topic.getType());
            topicEntity.setNotification(topic.getNotification());

            // The optional path and creator fields are copied only when set, so they stay at their
            // defaults on the new row otherwise.
            if (topic.getPathSub() != null)
                topicEntity.setPathSub(topic.getPathSub());
            if (topic.getPathPub() != null)
                topicEntity.setPathPub(topic.getPathPub());
            if (topic.getCreatorId() != null)
                topicEntity.setCreatorId(topic.getCreatorId());
            if (topic.getCreatorName() != null)
                topicEntity.setCreatorName(topic.getCreatorName());
            if (topic.getCreatorAvatar() != null)
                topicEntity.setCreatorAvatar(topic.getCreatorAvatar());
            // Game fields are copied as a group only when a game id is present; the package name,
            // icon and name are taken even if they are null.
            if (topic.getGameId() != null) {
                topicEntity.setGameId(topic.getGameId());
                topicEntity.setGamePackageName(topic.getGamePackageName());
                topicEntity.setGameIcon(topic.getGameIcon());
                topicEntity.setGameName(topic.getGameName());
            }

            // Alias name and avatar are copied only together with a non-null alias id, just as the
            // game fields are.
            if (topic.getAliasId() != null) {
                topicEntity.setAliasId(topic.getAliasId());
                topicEntity.setAliasName(topic.getAliasName());
                topicEntity.setAliasAvatar(topic.getAliasAvatar());
            }
            // After insert, greenDAO sets the new local key on topicEntity, so the returned row
            // can be used at once as the foreign key for users and messages.
            topicEntityDao.insert(topicEntity);

        } else {
            topicEntity = getTopicEntityById(topic.getTopicId());
        }
        return topicEntity;
    }

    /**
     * True when at least one topic row has this server topic id.
     */
    public boolean checkTopicExists(String topicId) {
        Query query = topicEntityDao.queryBuilder().where(TopicEntityDao.Properties.TopicId.eq(topicId)).build();
        List<TopicEntity> result = query.list();
        if (result.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finds the row by server message id and stores only the new status; an unknown id does
     * nothing.
     */
    public void updateMessage(String messageId, int status) {
        MessageEntity messageEntity = getMessageEntityById(messageId);
        if (messageEntity != null) {
            messageEntity.setStatus(status);
            messageEntityDao.update(messageEntity);
        }
    }

    /**
     * Status, attachment id, width and height are always overwritten, but the URL and local path
     * only when the message has them, so an update without a URL keeps the one already stored.
     */
    public void updateImageMessage(ImageMessage message) {
        MessageEntity messageEntity = getMessageEntityById(message.getMessageId());
        if (messageEntity != null) {
            messageEntity.setStatus(message.getStatus());
            if (message.getUrl() != null)
                messageEntity.setAttachmentUrl(message.getUrl());
            if (message.getLocalPath() != null)
                messageEntity.setAttachmentThumb(message.getLocalPath());
            messageEntity.setAttachmentId(message.getAttachmentId());
            messageEntity.setWidth(message.getWidth());
            messageEntity.setHeight(message.getHeight());
            messageEntityDao.update(messageEntity);
        }
    }

    /**
     * Unlike the image update, the URL and attachment id are overwritten even when null.
     */
    public void updateVoiceMessage(VoiceMessage message) {
        MessageEntity messageEntity = getMessageEntityById(message.getMessageId());
        if (messageEntity != null) {
            messageEntity.setStatus(message.getStatus());
            messageEntity.setAttachmentUrl(message.getUrl());
            messageEntity.setAttachmentId(message.getAttachmentId());
            messageEntityDao.update(messageEntity);
        }
    }

    /**
     * Deletes the first row with this server message id; other rows sharing the id stay.
     */
    public void deleteMessage(String messageId) {
        MessageEntity messageEntity = getMessageEntityById(messageId);
        if (messageEntity != null) {
            messageEntityDao.delete(messageEntity);
        }
    }

    /**
     * Returns the managed row itself, so changes made to it and passed to topicEntityDao.update
     * are saved; null when no row has the id.
     */
    public TopicEntity getTopicEntityById(String topicId) {
        Query query = topicEntityDao.queryBuilder().where(TopicEntityDao.Properties.TopicId.eq(topicId)).build();
        List<TopicEntity> result = query.list();
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns a fresh TopicEntity copied from the stored row instead of the row itself, so editing
     * it does not touch the cache. The local key is not copied, and when a game name is stored it
     * takes the place of the topic name.
     */
    public TopicEntity getTopicById(String topicId) {
        Query query = topicEntityDao.queryBuilder().where(TopicEntityDao.Properties.TopicId.eq(topicId)).build();
        List<TopicEntity> result = query.list();
        if (result.size() > 0) {
            TopicEntity topicEntity = result.get(0);
            TopicEntity topic = new TopicEntity();
            topic.setTopicId(topicEntity.getTopicId());
            topic.setImage(topicEntity.getImage());
            topic.setName(topicEntity.getName());
            topic.setType(topicEntity.getType());
            topic.setPathPub(topicEntity.getPathPub());
            topic.setPathSub(topicEntity.getPathSub());
            topic.setCreatorId(topicEntity.getCreatorId());
            topic.setCreatorName(topicEntity.getCreatorName());
            topic.setCreatorAvatar(topicEntity.getCreatorAvatar());
            topic.setNotification(topicEntity.getNotification());
            if (topicEntity.getGameId() != null) {
                topic.setGameId(topicEntity.getGameId());
            }
            if (topicEntity.getGameName() != null) {
                topic.setName(topicEntity.getGameName());
            }
            if (topicEntity.getGameIcon() != null) {
                topic.setGameIcon(topicEntity.getGameIcon());
            }

            if (topicEntity.getGamePackageName() != null) {
                topic.setGamePackageName(topicEntity.getGamePackageName());
            }

            // When this branch runs, the alias id is copied, and the alias name and avatar are
            // copied only if they are set.
            if (topicEntity.getAliasId() != null || !TextUtils.isEmpty(topicEntity.getAliasId())) {
                topic.setAliasId(topicEntity.getAliasId());
                if (topicEntity.getAliasName() != null) {
                    topic.setAliasName(topicEntity.getAliasName());
                }

                if (topicEntity.getAliasAvatar() != null) {
                    topic.setAliasAvatar(topicEntity.getAliasAvatar());
                }
            }
            return topic;
        } else {
            return null;
        }
    }

    /**
     * Returns the first row with this server message id, or null.
     */
    public MessageEntity getMessageEntityById(String messageId) {
        Query query = messageEntityDao.queryBuilder().where(MessageEntityDao.Properties.MessageId.eq(messageId)).build();
        List<MessageEntity> result = query.list();
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Users are stored once per topic, so the same user id can have several rows; this returns the
     * first one found, from whichever topic.
     */
    public UserEntity getUserEntityById(String userId) {
        Query query = userEntityDao.queryBuilder().where(UserEntityDao.Properties.UserId.eq(userId)).build();
        List<UserEntity> result = query.list();
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Plain insert with no existence check; saving the same pack again adds another row.
     */
    public void saveStickerPack(StickerPack stickerPack) {
        stickerPackDao.insert(stickerPack);
    }

    public void saveStickerPacks(List<StickerPack> stickerPacks) {
        for (StickerPack stickerPack : stickerPacks) {
            stickerPackDao.insert(stickerPack);
        }
    }

    /**
     * The pack with this server id must already be saved: each sticker is linked to the pack's
     * local key before insert.
     */
    public void saveStickers(List<Sticker> stickers, String stickerPackId) {
        StickerPack stickerPack = getStickerPackById(stickerPackId);
        for (Sticker sticker : stickers) {
            sticker.setStickerPackId(stickerPack.getId());
            stickerDao.insert(sticker);
        }
    }

    public StickerPack getStickerPackById(String stickerPackId) {
        Query query = stickerPackDao.queryBuilder().where(StickerPackDao.Properties.StickerPackId.eq(stickerPackId)).build();
        List<StickerPack> result = query.list();
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Loads every pack and every sticker, then gives each pack the stickers whose pack key equals
     * its local key. A pack with no stickers gets an empty list, and a sticker whose key matches
     * no pack is left out.
     */
    public List<StickerPack> getAllStickers() {
        Query query = stickerPackDao.queryBuilder().build();
        List<StickerPack> stickerPacks = query.list();

        query = stickerDao.queryBuilder().build();
        List<Sticker> stickers = query.list();

        for (StickerPack stickerPack : stickerPacks) {
            List<Sticker> stickerList = new ArrayList<>();
            for (Sticker sticker : stickers) {
                // The pack key is unboxed with longValue so the comparison is between numbers, not
                // Long objects.
                if (stickerPack.getId().longValue() == sticker.getStickerPackId()) {
                    stickerList.add(sticker);
                }
            }
            stickerPack.setStickers(stickerList);
        }
        return stickerPacks;
    }

    /**
     * True when some row has this server message id.
     */
    public boolean checkMessageExists(String messageId) {
        MessageEntity messageEntity = getMessageEntityById(messageId);
        if (messageEntity != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores an outgoing or received message under the topic's local key. Nothing is written when
     * the topic is not cached or a row with the same message id already exists, so calling it
     * twice for one message stores it once.
     */
    public void addMessageToDB(Message message, int status, String topicId) {
        TopicEntity topicEntity = getTopicEntityById(topicId);
        if (topicEntity == null)
            return;
        if (checkMessageExists(message.getMessageId()))
            return;

        MessageEntity messageEntity = null;
        String msgType = message.getType();
        // The type string picks both the cast and the columns that are filled; the message object
        // must be the subclass its type names, or the cast throws ClassCastException.
        if (msgType.equalsIgnoreCase("text")) {
            TextMessage textMessage = (TextMessage) message;
            messageEntity = new MessageEntity();
            messageEntity.setType(msgType);
            messageEntity.setText(textMessage.getText());
            messageEntity.setTextColor(textMessage.getTextColor());
            messageEntity.setFromUserId(textMessage.getFromUserId());
            messageEntity.setFromAliasId(textMessage.getFromAliasId());
            messageEntity.setFromUserName(textMessage.getFromUserName());
            messageEntity.setMessageId(textMessage.getMessageId());
            messageEntity.setTimestamp(textMessage.getTimestamp());
            messageEntity.setTopicId(topicEntity.getId());
            messageEntity.setStatus(status);

        } else if (msgType.equalsIgnoreCase("image")) {
            ImageMessage imageMessage = (ImageMessage) message;
            messageEntity = new MessageEntity();
            messageEntity.setType(msgType);
            messageEntity.setFromUserId(imageMessage.getFromUserId());
            messageEntity.setFromAliasId(imageMessage.getFromAliasId());
            messageEntity.setFromUserName(imageMessage.getFromUserName());
            messageEntity.setMessageId(imageMessage.getMessageId());
            messageEntity.setTimestamp(imageMessage.getTimestamp());
            // Only the remote URL and size are stored for images here; the local path column is
            // filled later by updateImageMessage.
            messageEntity.setWidth(imageMessage.getWidth());
            messageEntity.setHeight(imageMessage.getHeight());
            messageEntity.setAttachmentUrl(imageMessage.getUrl());
            messageEntity.setTopicId(topicEntity.getId());
            messageEntity.setStatus(status);
        } else if (msgType.equalsIgnoreCase("sticky")) {
            StickerMessage stickerMessage = (StickerMessage) message;
            messageEntity = new MessageEntity();
            messageEntity.setType(msgType);
            messageEntity.setFromUserId(stickerMessage.getFromUserId());
            messageEntity.setFromAliasId(stickerMessage.getFromAliasId());
            messageEntity.setFromUserName(stickerMessage.getFromUserName());
            messageEntity.setMessageId(stickerMessage.getMessageId());
            messageEntity.setTimestamp(stickerMessage.getTimestamp());
            messageEntity.setStickerId(stickerMessage.getStickerId());
            messageEntity.setTopicId(topicEntity.getId());
            messageEntity.setStatus(status);
        } else if (msgType.equalsIgnoreCase("voice")) {
            VoiceMessage voiceMessage = (VoiceMessage) message;
            messageEntity = new MessageEntity();
            messageEntity.setType(msgType);
            messageEntity.setFromUserId(voiceMessage.getFromUserId());
            messageEntity.setFromAliasId(voiceMessage.getFromAliasId());
            messageEntity.setFromUserName(voiceMessage.getFromUserName());
            messageEntity.setMessageId(voiceMessage.getMessageId());
            messageEntity.setTimestamp(voiceMessage.getTimestamp());
            messageEntity.setLength(voiceMessage.getLength());
            messageEntity.setAttachmentUrl(voiceMessage.getUrl());
            messageEntity.setTopicId(topicEntity.getId());
            messageEntity.setStatus(status);
        } else if (msgType.equalsIgnoreCase("add_user") ||
                msgType.equalsIgnoreCase("kick_user")) {
            TextMessage textMessage = (TextMessage) message;
            messageEntity = new MessageEntity();
            messageEntity.setType(msgType);
            messageEntity.setFromUserId(textMessage.getFromUserId());
            messageEntity.setText(textMessage.getText());
            messageEntity.setTimestamp(textMessage.getTimestamp());
            if (textMessage.getMessageId() != null)
                messageEntity.setMessageId(textMessage.getMessageId());
            else messageEntity.setMessageId("");
            messageEntity.setTopicId(topicEntity.getId());
            messageEntity.setStatus(0);
        }
        messageEntityDao.insert(messageEntity);
    }

    /**
     * Exposes the shared message DAO so other code can query the same cache directly.
     */
    public MessageEntityDao getMessageEntityDao() {
        return messageEntityDao;
    }

    /**
     * Exposes the shared sticker pack DAO for direct queries.
     */
    public StickerPackDao getStickerPackDao() {
        return stickerPackDao;
    }

    /**
     * Rebuilds the whole message cache: all messages are deleted in the background, the cached
     * topics are read, and a chain is built that syncs each topic in turn. The call returns at
     * once, and no task is handed back to the caller.
     */
    public void syncMessages() {
        // onSuccess runs only if the delete succeeded, but the continueWithTask after it runs
        // either way, so the topics are still read when the delete fails.
        deleteAllMessages().onSuccess(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                Log.d(TAG, "All message deleted");
                return null;
            }
        }).continueWithTask(new Continuation<Object, Task<List<TopicEntity>>>() {
            @Override
            public Task<List<TopicEntity>> then(Task<Object> task) throws Exception {
                return getAllCachedTopic();
            }
        }).continueWithTask(new Continuation<List<TopicEntity>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<TopicEntity>> t) throws Exception {
                // The chain starts from an already finished task; each loop pass adds one more
                // step, so the per-topic syncs start one after another in topic list order.
                Task<Void> task = Task.forResult(null);
                List<TopicEntity> topicEntities = t.getResult();
                for (TopicEntity topicEntity : topicEntities) {
                    task = task.continueWithTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            // The loop variable is captured by the anonymous class, which Java
                            // allows because it is never reassigned.
                            return syncMessages(topicEntity.getTopicId(), topicEntity.getId());
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * For one topic, deletes the rows linked to its local key in the background, then starts the
     * history request for it.
     */
    private Task<Void> syncMessages(final String topicId, final long id) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Rows are loaded and deleted one at a time by the topic's local key; after
                // deleteAllMessages this list is normally empty.
                List<MessageEntity> messageEntities = messageEntityDao.queryBuilder().
                        where(MessageEntityDao.Properties.TopicId.eq(id)).list();
                for (MessageEntity messageEntity : messageEntities) {
                    messageEntityDao.delete(messageEntity);
                }
                return null;
            }
        }).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                // getLatestMessages starts its own background task and returns at once, so this
                // task is done before that topic's messages are stored.
                getLatestMessages(topicId, id);
                return null;
            }
        });
    }

    /**
     * Wipes the message table for every topic in one call, on a background thread.
     */
    private Task<Void> deleteAllMessages() {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                messageEntityDao.deleteAll();
                return null;
            }
        });
    }

    /**
     * Reads every cached topic row on a background thread.
     */
    private Task<List<TopicEntity>> getAllCachedTopic() {
        return Task.callInBackground(new Callable<List<TopicEntity>>() {
            @Override
            public List<TopicEntity> call() throws Exception {
                return topicEntityDao.queryBuilder().build().list();
            }
        });
    }

    /**
     * Fetches the latest 40 messages of the topic, in English, using the stored access token. The
     * parsed messages are inserted with status 0, and the topic's row takes the newest one's
     * preview and time. The task is not kept, so a failed request or parse does not reach the
     * caller.
     */
    private void getLatestMessages(final String topicId, final long id) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The %5$s index puts the server URL first, so the arguments build
                // "<server>/chat/<topicId>/history" with the token, language, version and limit as
                // query parameters.
                String endpoint = String.format("%5$s/chat/%1$s/history?access_token=%2$s&lang=%3$s&version=1.0&limit=%4$s",
                        topicId, preferences.getAccessToken(), "en", "40", com.torderio.android.utility.Util.getServerUrl(context));
                return NetworkOperator.httpRequest(endpoint);
            }
        }).continueWithTask(new Continuation<String, Task<Void>>() {
            @Override
            public Task<Void> then(Task<String> task) throws Exception {
                // The raw response text must be a JSON object; JsonUtil.parseMessages turns it
                // into Message objects before they are stored.
                JSONObject response = new JSONObject(task.getResult());
                List<Message> messageList = JsonUtil.parseMessages(response);
                addMessagesToDB(messageList, id);
                // The last entry of data.messages is taken as the newest; for an empty array the
                // index is -1, optJSONObject returns null and updateTopicLastMessage leaves the
                // topic as it was.
                JSONArray messages = response.getJSONObject("data").getJSONArray("messages");
                updateTopicLastMessage(topicId, messages.optJSONObject(messages.length() - 1));
                return null;
            }
        });
    }

    /**
     * Writes each parsed message under the given local topic key with status 0. No existing
     * message id is checked here, unlike addMessageToDB.
     */
    private void addMessagesToDB(List<Message> messageList, long id) {
        for (Message message : messageList) {
            MessageEntity messageEntity = new MessageEntity();
            String msgType = message.getType();
            // Each branch replaces the entity made above and fills the same columns as the
            // matching branch of addMessageToDB.
            if (msgType.equalsIgnoreCase("text")) {
                TextMessage textMessage = (TextMessage) message;
                messageEntity = new MessageEntity();
                messageEntity.setType(msgType);
                messageEntity.setText(textMessage.getText());
                messageEntity.setTextColor(textMessage.getTextColor());
                messageEntity.setFromAliasId(textMessage.getFromAliasId());
                messageEntity.setFromUserId(textMessage.getFromUserId());
                messageEntity.setFromUserName(textMessage.getFromUserName());
                messageEntity.setMessageId(textMessage.getMessageId());
                messageEntity.setTimestamp(textMessage.getTimestamp());
                messageEntity.setTopicId(id);
                messageEntity.setStatus(0);
            } else if (msgType.equalsIgnoreCase("image")) {
                ImageMessage imageMessage = (ImageMessage) message;
                messageEntity = new MessageEntity();
                messageEntity.setType(msgType);
                messageEntity.setFromUserId(imageMessage.getFromUserId());
                messageEntity.setFromAliasId(imageMessage.getFromAliasId());
                messageEntity.setFromUserName(imageMessage.getFromUserName());
                messageEntity.setMessageId(imageMessage.getMessageId());
                messageEntity.setTimestamp(imageMessage.getTimestamp());
                messageEntity.setWidth(imageMessage.getWidth());
                messageEntity.setHeight(imageMessage.getHeight());
                messageEntity.setAttachmentUrl(imageMessage.getUrl());
                messageEntity.setTopicId(id);
                messageEntity.setStatus(0);
            } else if (msgType.equalsIgnoreCase("sticky")) {
                StickerMessage stickerMessage = (StickerMessage) message;
                messageEntity = new MessageEntity();
                messageEntity.setType(msgType);
                messageEntity.setFromUserId(stickerMessage.getFromUserId());
                messageEntity.setFromAliasId(stickerMessage.getFromAliasId());
                messageEntity.setFromUserName(stickerMessage.getFromUserName());
                messageEntity.setMessageId(stickerMessage.getMessageId());
                messageEntity.setTimestamp(stickerMessage.getTimestamp());
                messageEntity.setStickerId(stickerMessage.getStickerId());
                messageEntity.setTopicId(id);
                messageEntity.setStatus(0);
            } else if (msgType.equalsIgnoreCase("voice")) {
                VoiceMessage voiceMessage = (VoiceMessage) message;
                messageEntity = new MessageEntity();
                messageEntity.setType(msgType);
                messageEntity.setFromUserId(voiceMessage.getFromUserId());
                messageEntity.setFromAliasId(voiceMessage.getFromAliasId());
                messageEntity.setFromUserName(voiceMessage.getFromUserName());
                messageEntity.setMessageId(voiceMessage.getMessageId());
                messageEntity.setTimestamp(voiceMessage.getTimestamp());
                messageEntity.setLength(voiceMessage.getLength());
                messageEntity.setAttachmentUrl(voiceMessage.getUrl());
                messageEntity.setTopicId(id);
                messageEntity.setStatus(0);
            } else if (msgType.equalsIgnoreCase("add_user") ||
                    msgType.equalsIgnoreCase("kick_user")) {
                TextMessage textMessage = (TextMessage) message;
                messageEntity = new MessageEntity();
                messageEntity.setType(msgType);
                messageEntity.setFromUserId(textMessage.getFromUserId());
                messageEntity.setText(textMessage.getText());
                messageEntity.setTimestamp(textMessage.getTimestamp());
                // A notice with no server id is stored with an empty string id, which keeps it out
                // of getAfterMessageId's search.
                if (textMessage.getMessageId() != null)
                    messageEntity.setMessageId(textMessage.getMessageId());
                else messageEntity.setMessageId("");
                messageEntity.setTopicId(id);
                messageEntity.setStatus(0);
            }
            messageEntityDao.insert(messageEntity);
        }
    }

    /**
     * Only the notification value is copied onto the stored row; its other fields stay as they
     * are.
     */
    public void updateTopicNotification(TopicEntity topic) {
        TopicEntity topicEntity = getTopicEntityById(topic.getTopicId());
        if (topicEntity != null) {
            topicEntity.setNotification(topic.getNotification());
            topicEntityDao.update(topicEntity);
        }
    }

    /**
     * The topic's row takes the message's preview (getLastReceivedMessage) and timestamp, and the
     * recent topics page is told to read the rows again. No-op for an unknown topic or no message.
     */
    public void updateTopicLastMessage(String topicId, JSONObject data) {
        TopicEntity topicEntity = getTopicEntityById(topicId);
        if (topicEntity != null && data != null) {
            topicEntity.setLastMessage(getLastReceivedMessage(context, data));
            // optString gives an empty string when the message has no timestamp, so the stored
            // time is never null.
            topicEntity.setTime(data.optString("timestamp"));
            topicEntityDao.update(topicEntity);
            // The event is posted after the update is written, so a subscriber that reloads topics
            // sees the new preview.
            EventBus.getDefault().post(new Event.TopicUpdateEvent());
        }
    }

    /**
     * Overwrites the stored alias id, name and avatar with the given alias's values, nulls
     * included; an unknown topic does nothing.
     */
    public void updateTopicAlias(String topicId, Alias alias) {
        TopicEntity topicEntity = getTopicEntityById(topicId);
        if (topicEntity != null) {
            topicEntity.setAliasId(alias.getAliasId());
            topicEntity.setAliasAvatar(alias.getAvatar());
            topicEntity.setAliasName(alias.getAliasName());
            topicEntityDao.update(topicEntity);
        }
    }
}
