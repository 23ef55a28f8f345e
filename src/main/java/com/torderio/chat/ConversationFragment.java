/*
 * Runs one conversation screen from topic lookup to message status. Startup needs a fixed order:
 * onCreate registers for bus events, onActivityCreated asks the server for the topic, and
 * showTopic sets topicId, loads sticker images, shows the cached pages and then replaces them once
 * the server's history is cached. Sending is refused until topicId is set. Each send adds a row
 * marked sending, and setStatus later finds that row by message id. The paging state (items,
 * offset, hasMore) is shared by loadEarlier, onScroll and addMessage, and onDestroy unregisters
 * and cancels only the requests tagged TAG.
 */
package com.torderio.chat;

import android.content.ContentUris;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torderio.android.TordeRioBaseDialog;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.utility.Util;
import com.torderio.android.view.TordeRioToast;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Constants;
import com.torderio.chat.commons.JsonUtil;
import com.torderio.chat.dao.ConversationManager;
import com.torderio.chat.item.ImageItem;
import com.torderio.chat.item.MessageItem;
import com.torderio.chat.model.Event;
import com.torderio.chat.model.ImageMessage;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.Sticker;
import com.torderio.chat.model.StickerMessage;
import com.torderio.chat.model.StickerPack;
import com.torderio.chat.model.TextMessage;
import com.torderio.chat.model.TopicEntity;
import com.torderio.chat.network.NetworkOperator;
import com.torderio.chat.ui.AddAttachmentWindow;
import com.torderio.chat.ui.ColorPickerWindow;
import com.torderio.chat.ui.EmoticonsFragment;
import com.torderio.chat.ui.StickerHolderFragment;
import com.torderio.chat.ui.adapter.ConversationAdapter;
import com.torderio.media.PhotoViewerFragment;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation. The bundle names the topic: "userId" (Home's developer item), or "id" and
 * "type" ("user", "alias", "clan" or "topic") of a TopicClickEvent. The topic is resolved by the
 * server and cached; the cached history shows first (20 rows a page, earlier pages on scrolling to
 * the top), then the server's history is cached and shown. Texts (in the picked colour, with
 * emoticons), photos (camera or gallery, uploaded first) and stickers are stored as sending, then
 * as sent or failed once the server answers. A tap on a picture opens the viewer.
 */
public class ConversationFragment extends TordeRioBaseDialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Tag of the topic, history and sticker requests; onDestroy cancels every request carrying it.
	 */
	private static final String TAG = ConversationFragment.class.getSimpleName();
	/** Sends are not cancelled with the dialog, so their answers still reach the cache. */
	private static final String TAG_SEND = TAG + "Send";
	/**
	 * loadEarlier sets hasMore only when a page comes back exactly this long, so a shorter page
	 * ends the paging.
	 */
	private static final int PAGE_SIZE = 20;
	/** ColorPickerWindow's colours, in its order: TextColorSelectEvent carries the position. */
	private static final String[] COLORS = { "000000", "0000cc", "009900", "d81e3d", "f59105", "9900cc" };
	/**
	 * Handed to the emoticon dialog as its "emojis" list.
	 */
	private static final String[] EMOJIS = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE09",
			"\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDE2E", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF89",
			"\u2764", "\uD83D\uDD25", "\u2B50", "\uD83C\uDFC6" };

	private ImageView imgClose;
	private ImageView imgAttach;
	private TextView txtName;
	private TextView btnColor;
	private TextView btnEmoticon;
	private TextView btnSend;
	private EditText edtMessage;
	private LinearLayout bottomBar;
	private ListView listView;

	private ConversationManager conversationManager;
	private NetworkOperator networkOperator;
	private ConversationAdapter adapter;
	/**
	 * Backing list of the adapter; it is changed in place, and each added or replaced row also
	 * needs a stable id at its position before notifyDataSetChanged.
	 */
	private List<MessageItem> items = new ArrayList<MessageItem>();
	/**
	 * Sticker id to image url, filled by loadStickers and passed to every MessageItem.create.
	 */
	private Map<String, String> stickerUrls = new HashMap<String, String>();
	/**
	 * Null until the topic request answers; the send paths return early while it is null.
	 */
	private String topicId;
	private String textColor = COLORS[0];
	/** Cached rows already shown, counted from the newest. */
	private int offset;
	/**
	 * Cleared by onScroll before it posts a load, so a list resting at the top asks for one page,
	 * not one per scroll callback.
	 */
	private boolean hasMore;

	/**
	 * The bundle is kept as the arguments, which onActivityCreated reads for the topic's keys.
	 */
	public static ConversationFragment newInstance(Bundle bundle) {
		ConversationFragment fragment = new ConversationFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		conversationManager = ConversationManager.getInstance(context);
		networkOperator = NetworkOperator.getInstance().initialize(getActivity());
		// Matched by the unregister in onDestroy; the onEventMainThread methods receive the
		// picker, emoticon, sticker and photo events only while registered.
		EventBus.getDefault().register(this);
	}

	@Override
	protected View setContentView() {
		int imgW = DeviceUtil.convertDpToPixel(context, 48);
		int imgH = DeviceUtil.convertDpToPixel(context, 36);
		int margin = DeviceUtil.convertDpToPixel(context, 8);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setBackgroundColor(Color.parseColor("#f4f4f6"));

		imgClose = new ImageView(context);
		// The list view's BELOW rule needs a real id for this view; bottomBar gets one at the
		// ABOVE rule for the same reason.
		ResourceUtil.setViewId(imgClose);
		ResourceUtil.setImageBitmap(imgClose, daoManager, "btn_menu_close.png");
		RelativeLayout.LayoutParams lp_imgClose = new RelativeLayout.LayoutParams(imgW, imgH);
		lp_imgClose.setMargins(margin, margin, 0, 0);
		imgClose.setLayoutParams(lp_imgClose);
		imgClose.setOnClickListener(this);

		txtName = new TextView(context);
		RelativeLayout.LayoutParams lp_txtName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imgH);
		lp_txtName.setMargins(0, margin, margin, 0);
		lp_txtName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtName.setLayoutParams(lp_txtName);
		txtName.setGravity(Gravity.CENTER_VERTICAL);
		txtName.setTextColor(ColorParser.parseColor("1d67f1"));
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// the input bar: colour, emoticons, text, attachment, send
		bottomBar = new LinearLayout(context);
		ResourceUtil.setViewId(bottomBar);
		RelativeLayout.LayoutParams lp_bottomBar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_bottomBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(lp_bottomBar);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar.setBackgroundColor(Color.WHITE);

		btnColor = newButton("A");
		btnEmoticon = newButton("\u263A");
		edtMessage = new EditText(context);
		// Width 0 with weight 1 gives the text field all the width the four buttons leave.
		edtMessage.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		edtMessage.setHint(daoManager.getStringByKey("write_message", language));
		imgAttach = new ImageView(context);
		imgAttach.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));
		ResourceUtil.setImageBitmap(imgAttach, daoManager, "btn_menu_attach.png");
		imgAttach.setOnClickListener(this);
		btnSend = newButton(daoManager.getStringByKey("send", language));
		btnSend.setTextColor(ColorParser.parseColor("1d67f1"));

		bottomBar.addView(btnColor);
		bottomBar.addView(btnEmoticon);
		bottomBar.addView(edtMessage);
		bottomBar.addView(imgAttach);
		bottomBar.addView(btnSend);

		listView = new ListView(context);
		RelativeLayout.LayoutParams lp_listView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp_listView.addRule(RelativeLayout.BELOW, imgClose.getId());
		lp_listView.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		listView.setLayoutParams(lp_listView);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Newest at the bottom, and new rows scroll into view when the bottom is shown.
		listView.setStackFromBottom(true);
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		// The adapter shares the items list, so later changes to items show after
		// notifyDataSetChanged.
		adapter = new ConversationAdapter(context, 0, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		rl.addView(imgClose);
		rl.addView(txtName);
		rl.addView(listView);
		rl.addView(bottomBar);

		return rl;
	}

	private TextView newButton(String text) {
		int padding = DeviceUtil.convertDpToPixel(context, 8);
		TextView button = new TextView(context);
		button.setPadding(padding, padding, padding, padding);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setTextColor(Color.BLACK);
		button.setText(text);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// "userId" wins when present and is always typed "user"; without it, a bundle with "id"
		// and "type" "clan" asks for that clan's topic.
		String id = getArguments().getString("userId");
		String type = "user";
		if (id == null) {
			id = getArguments().getString("id");
			type = getArguments().getString("type");
		}
		networkOperator.getTopic(TAG, id, type, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A refusal (e.g. a clan one has not joined) is shown and closes the dialog.
					if (!response.getBoolean("status")) {
						new TordeRioToast(context, response.getString("message")).show();
						dismiss();
						return;
					}
					JSONObject data = response.getJSONObject("data");
					TopicEntity topic = new TopicEntity();
					topic.setTopicId(data.getString("topicId"));
					topic.setName(data.optString("name"));
					topic.setImage(data.optString("image"));
					topic.setType(data.optString("type"));
					// The topic returned by addTopicToDB, not the parsed one, drives the screen.
					showTopic(conversationManager.addTopicToDB(topic));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, printError());
	}

	/**
	 * Only logs; the screen stays as it was when a request fails.
	 */
	private Response.ErrorListener printError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	private void showTopic(TopicEntity topic) {
		topicId = topic.getTopicId();
		txtName.setText(topic.getName());
		imgHeader.setImageUrl(topic.getImage(), TordeRioVolley.getImageLoader());

		// With no packs cached, stickerUrls is filled once the fetch calls back; otherwise it is
		// filled right away.
		if (conversationManager.getAllStickers().isEmpty()) {
			StickerHolderFragment.fetchStickerPacks(context, TAG, new Runnable() {
				@Override
				public void run() {
					loadStickers();
				}
			});
		} else {
			loadStickers();
		}

		// The cache shows before the request so the screen is not empty while waiting.
		showCachedHistory();

		networkOperator.getChatHistory(TAG, topicId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getBoolean("status")) {
						// Messages already cached are skipped by their id.
						for (Message message : JsonUtil.parseMessages(response))
							conversationManager.addMessageToDB(message, Constants.MESSAGE_SENT, topicId);
						JSONArray messages = response.getJSONObject("data").getJSONArray("messages");
						// parseMessages reads the list oldest first, so the last entry is the
						// newest; on an empty list optJSONObject(-1) returns null.
						conversationManager.updateTopicLastMessage(topicId, messages.optJSONObject(messages.length() - 1));
						// This rebuilds from the first page, so earlier pages the user had loaded
						// are dropped.
						showCachedHistory();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, printError());
	}

	/**
	 * The sticker images by id, for the sticker rows.
	 */
	private void loadStickers() {
		// Keyed by sticker id, so an id found in two packs keeps the later pack's url.
		for (StickerPack pack : conversationManager.getAllStickers())
			for (Sticker sticker : pack.getStickers())
				stickerUrls.put(sticker.getStickerId(), sticker.getUrl());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts paging over: rows and their ids are cleared and the next page read is the newest.
	 */
	private void showCachedHistory() {
		items.clear();
		adapter.updateStableIds();
		offset = 0;
		loadEarlier();
	}

	/**
	 * Puts the next page of cached rows above those shown, keeping the shown ones in place.
	 */
	private void loadEarlier() {
		// Example: offset 0 gives up to 20 rows and offset becomes 20; if the next call at offset
		// 20 returns 7 rows, hasMore turns false and scrolling up loads nothing more.
		List<Message> page = conversationManager.getCachedChatHistory(topicId, offset);
		offset += PAGE_SIZE;
		hasMore = page.size() == PAGE_SIZE;
		List<MessageItem> pageItems = new ArrayList<MessageItem>();
		for (Message message : page)
			pageItems.add(MessageItem.create(context, message, pref.getUserId(), stickerUrls));
		// Read before the insert: only an empty list means this is the first page.
		boolean shown = !items.isEmpty();
		// Inserted at the top because each page is older than the rows already shown.
		items.addAll(0, pageItems);
		// new ids for the new rows; the rows shown keep theirs
		for (int i = 0; i < pageItems.size(); i++)
			adapter.addStableIdForDataAtPosition(i);
		adapter.notifyDataSetChanged();
		// the first page shows from the bottom; an earlier one keeps the rows shown before in view
		if (shown)
			listView.setSelection(pageItems.size());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads only when the top row is visible, the list is not empty and the last page was
		// full.
		if (firstVisibleItem == 0 && totalItemCount > 0 && hasMore) {
			hasMore = false;
			// after this layout pass, which would undo the selection that loadEarlier makes
			view.post(new Runnable() {
				@Override
				public void run() {
					loadEarlier();
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in setContentView.
		if (v == imgClose) {
			dismiss();
		} else if (v == btnColor) {
			// The picked colour comes back as a TextColorSelectEvent.
			new ColorPickerWindow(context).showAtLocation(btnColor, Gravity.NO_GRAVITY, 0, 0);
		} else if (v == btnEmoticon) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("emojis", new ArrayList<String>(Arrays.asList(EMOJIS)));
			EmoticonsFragment.newInstance(bottomBar, bundle).show(getChildFragmentManager(), "emoticons");
		} else if (v == imgAttach) {
			new AddAttachmentWindow(context, getChildFragmentManager(), bottomBar).showAtLocation(imgAttach, Gravity.NO_GRAVITY, 0, 0);
		} else if (v == btnSend) {
			// Trimmed first, so text of spaces only sends nothing; before the topic is known the
			// typed text stays in the field.
			String text = edtMessage.getText().toString().trim();
			if (TextUtils.isEmpty(text) || topicId == null)
				return;
			// newMessage fixes the id first; the stored row, the list row and the request body all
			// carry that same messageId.
			TextMessage message = (TextMessage) newMessage(new TextMessage(), "text");
			message.setText(text);
			message.setTextColor(textColor);
			addMessage(message);
			edtMessage.setText("");
			send(message, TordeRioWS.body("type", "text", "text", text, "textColor", textColor, "messageId", message.getMessageId()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only picture rows open the viewer; taps on other rows do nothing.
		MessageItem item = adapter.getItem(position);
		if (item instanceof ImageItem) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// false: the viewer loads the path as a uri, which serves the server's address and a
			// content uri alike.
			PhotoViewerFragment.newInstance(((ImageItem) item).getImagePath(), false).show(ft, "photoViewer");
		}
	}

	public void onEventMainThread(Event.TextColorSelectEvent event) {
		// The position indexes COLORS, so it must lie between 0 and 5.
		textColor = COLORS[event.position];
		btnColor.setTextColor(ColorParser.parseColor(textColor));
		edtMessage.setTextColor(ColorParser.parseColor(textColor));
	}

	public void onEventMainThread(Event.EmoticonClickEvent event) {
		// getSelectionStart gives -1 when the field has no cursor, which inserts at the start
		// instead.
		edtMessage.getText().insert(Math.max(0, edtMessage.getSelectionStart()), event.emoticon);
	}

	public void onEventMainThread(Event.StickerClickEvent event) {
		if (topicId == null)
			return;
		// The sticker dialog may have filled the cache.
		loadStickers();
		// "sticky" is the type parseMessages reads back as a sticker message.
		StickerMessage message = (StickerMessage) newMessage(new StickerMessage(), "sticky");
		message.setStickerId(event.stickerId);
		addMessage(message);
		send(message, TordeRioWS.body("type", "sticky", "stickerId", event.stickerId, "messageId", message.getMessageId()));
	}

	/**
	 * A photo of the device (camera or gallery), by its MediaStore id: shown from there, uploaded,
	 * then sent with the server's address.
	 */
	public void onEventMainThread(Event.SelectPhotoEvent event) {
		if (topicId == null)
			return;
		// The content uri of the picked image, built from the MediaStore id in the event.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, event.id);
		final ImageMessage message = (ImageMessage) newMessage(new ImageMessage(), "image");
		message.setLocalPath(uri.toString());
		addMessage(message);
		// addMessageToDB keeps no local path
		conversationManager.updateImageMessage(message);
		try {
			// The whole image is read into memory before upload; a missing or unreadable image
			// raises IOException and the row is marked failed.
			byte[] image = Util.readStream(context.getContentResolver().openInputStream(uri));
			// Tagged TAG_SEND, so the upload and the send that follows it go on after the dialog
			// closes.
			networkOperator.uploadImage(TAG_SEND, image, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						JSONObject data = response.getJSONObject("data");
						message.setAttachmentId(data.getString("attachmentId"));
						message.setUrl(data.getString("url"));
						message.setWidth(data.getInt("width"));
						message.setHeight(data.getInt("height"));
						conversationManager.updateImageMessage(message);
						send(message, new JSONObject().put("type", "image").put("url", message.getUrl())
								.put("width", message.getWidth()).put("height", message.getHeight())
								.put("attachmentId", message.getAttachmentId()).put("messageId", message.getMessageId()));
					} catch (JSONException e) {
						// a refusal's data is empty
						setStatus(message, Constants.MESSAGE_FAILED);
					}
				}
			}, failed(message));
		} catch (IOException e) {
			setStatus(message, Constants.MESSAGE_FAILED);
		}
	}

	/**
	 * A message of mine, sending now, named here so that the server keeps its id.
	 */
	private Message newMessage(Message message, String type) {
		// Timestamp is in Unix seconds like the server's, e.g. 12345678 ms gives "12345".
		message.setMessageId(UUID.randomUUID().toString());
		message.setType(type);
		message.setFromUserId(pref.getUserId());
		message.setFromUserName(pref.getDisplayName());
		message.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
		message.setStatus(Constants.MESSAGE_SENDING);
		return message;
	}

	private void addMessage(Message message) {
		// Stored with its sending status before the network call, so the row outlives a closed
		// dialog.
		conversationManager.addMessageToDB(message, message.getStatus(), topicId);
		// the new row is the newest cached one, so the pages shown move by one
		offset++;
		items.add(MessageItem.create(context, message, pref.getUserId(), stickerUrls));
		// The new row is last, the newest end of the list.
		adapter.addStableIdForDataAtPosition(items.size() - 1);
		adapter.notifyDataSetChanged();
	}

	private void send(final Message message, JSONObject body) {
		networkOperator.sendMessage(TAG_SEND, topicId, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A missing or false "status" counts as failed.
				setStatus(message, response.optBoolean("status") ? Constants.MESSAGE_SENT : Constants.MESSAGE_FAILED);
				// data is the message as the history shows it
				if (response.optBoolean("status"))
					conversationManager.updateTopicLastMessage(topicId, response.optJSONObject("data"));
			}
		}, failed(message));
	}

	/**
	 * Any network error on the upload or send marks that message failed.
	 */
	private Response.ErrorListener failed(final Message message) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setStatus(message, Constants.MESSAGE_FAILED);
			}
		};
	}

	/**
	 * Stores the status and shows it on the message's row, which a reload may have rebuilt.
	 */
	private void setStatus(Message message, int status) {
		message.setStatus(status);
		if (message instanceof ImageMessage)
			conversationManager.updateImageMessage((ImageMessage) message);
		else
			conversationManager.updateMessage(message.getMessageId(), status);
		// Matched by message id, not identity; every matching row gets a new item and a new stable
		// id at its position.
		for (int i = 0; i < items.size(); i++)
			if (message.getMessageId().equals(items.get(i).getMessage().getMessageId())) {
				items.set(i, MessageItem.create(context, message, pref.getUserId(), stickerUrls));
				adapter.addStableIdForDataAtPosition(i);
			}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		// Sends under TAG_SEND are left running, and their callbacks still update the cache.
		networkOperator.cancelRequests(TAG);
	}
}
