/*
 * Holds one news entry and moves it between four forms: the server's JSON object, ContentValues, a
 * row of a per-scenario SQLite table, and a JSON snapshot. Fields that hold JSON arrays are kept
 * twice, as the raw text that gets stored and as a parsed string list that each setter and reader
 * rebuilds from that text. Each reader and writer also passes the item to NewsRecord objects
 * picked by ContentTypeResolver, and these add their own keys and columns. Static helpers create,
 * list and drop the tbl_onews__ tables. Column names must match across createNewsTable,
 * toContentValues, fromContentValues and readFromCursor.
 */
package com.special.news.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with a fixed serialVersionUID. The transient extraJson is left out of the
 * serialized form.
 */
public class NewsItem implements Serializable {
	private static final long serialVersionUID = 7981560250804078637L;

	/**
	 * Table name is the prefix plus the scenario id, so id 5 gives tbl_onews__5. dropNewsTables
	 * selects tables by this same prefix, so the two must change together or old tables will no
	 * longer be dropped.
	 */
	public static String tableNameFor(ONewsScenario scenario) {
		return "tbl_onews__" + scenario.getId();
	}

	public int getSeq() {
		return seq;
	}

	/**
	 * extraJson is only set here. toJson and toContentValues do not write it, so it exists only in
	 * memory.
	 */
	public void setExtraJson(JSONObject extraJson) {
		this.extraJson = extraJson;
	}

	public void setCanComment(String canComment) {
		this.canComment = canComment;
	}

	public void setTitleBg(String titleBg) {
		this.titleBg = titleBg;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setBorderImg(String borderImg) {
		this.borderImg = borderImg;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setClickTitle(String clickTitle) {
		this.clickTitle = clickTitle;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public void setClickParam(String clickParam) {
		this.clickParam = clickParam;
	}

	/**
	 * transient, so a serialized and restored item has extraJson as null.
	 */
	transient JSONObject extraJson;

	public void setMisc(String misc) {
		this.misc = misc;
	}

	private long bodySize;
	private int flag;
	private int stick;
	private long stickTtl;

	public void setBodyImgCount(int bodyImgCount) {
		this.bodyImgCount = bodyImgCount;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * sTimes is stored in the x_stimes column and JSON key. It is local state: readFromJson never
	 * sets it.
	 */
	public NewsItem setSTimes(int sTimes) {
		this.sTimes = sTimes;
		return this;
	}

	public int getSTimes() {
		return this.sTimes;
	}

	public NewsItem setCTimes(int cTimes) {
		this.cTimes = cTimes;
		return this;
	}

	public int getCTimes() {
		return this.cTimes;
	}

	/**
	 * seq is stored as x_seq and is the number that toLogString prints at debug level 0.
	 */
	public NewsItem setSeq(int seq) {
		this.seq = seq;
		return this;
	}

	public NewsItem setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	public String getContentId() {
		return contentId;
	}

	public NewsItem setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public String getContentType() {
		return contentType;
	}

	public NewsItem setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public NewsItem setAuthor(String author) {
		this.author = author;
		return this;
	}

	public String getAuthor() {
		return author;
	}

	public NewsItem setSummary(String summary) {
		this.summary = summary;
		return this;
	}

	public String getSummary() {
		return summary;
	}

	public NewsItem setPubTime(String pubTime) {
		this.pubTime = pubTime;
		return this;
	}

	public String getPubTime() {
		return pubTime;
	}

	public NewsItem setDisplay(String display) {
		this.display = display;
		return this;
	}

	public String getDisplay() {
		return display;
	}

	/**
	 * Keeps images and imageList in step: the text is what gets stored and the list is parsed
	 * again on every call. Empty text or the text "null" gives an empty list, and so does text
	 * that is not a JSON array, after the parse error is printed.
	 */
	public NewsItem setImages(String images) {
		this.images = images;
		imageList = jsonStringToList(images);
		return this;
	}

	public String getImages() {
		return images;
	}

	/**
	 * Can return null on a fresh item, because imageList starts null until setImages, readFromJson
	 * with an images array, or readFromCursor assigns it.
	 */
	public ArrayList<String> getImageList() {
		return imageList;
	}

	public NewsItem setSource(String source) {
		this.source = source;
		return this;
	}

	public String getSource() {
		return source;
	}

	public NewsItem setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
		return this;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public NewsItem setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public NewsItem setAction(String action) {
		this.action = action;
		return this;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Like setImages, stores the raw array text and rebuilds commentList from it, so the two never
	 * drift apart through this setter.
	 */
	public NewsItem setComments(String comments) {
		this.comments = comments;
		this.commentList = jsonStringToList(comments);
		return this;
	}

	public String getComments() {
		return comments;
	}

	public NewsItem setKeywords(String keywords) {
		this.keywords = keywords;
		this.keywordList = jsonStringToList(keywords);
		return this;
	}

	public ArrayList<String> getKeywordList() {
		return keywordList;
	}

	public NewsItem setCategories(String categories) {
		this.categories = categories;
		this.categoryList = jsonStringToList(categories);
		return this;
	}

	public String getCategories() {
		return categories;
	}

	public ArrayList<String> getCategoryList() {
		return categoryList;
	}

	public NewsItem setNewsScore(String newsScore) {
		this.newsScore = newsScore;
		return this;
	}

	public String getNewsScore() {
		return newsScore;
	}

	public NewsItem setSocialScore(String socialScore) {
		this.socialScore = socialScore;
		return this;
	}

	public NewsItem setEroticScore(String eroticScore) {
		this.eroticScore = eroticScore;
		return this;
	}

	public String getEroticScore() {
		return eroticScore;
	}

	public NewsItem setClickCount(String clickCount) {
		this.clickCount = clickCount;
		return this;
	}

	public NewsItem setLikeCount(String likeCount) {
		this.likeCount = likeCount;
		return this;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public NewsItem setDislikeCount(String dislikeCount) {
		this.dislikeCount = dislikeCount;
		return this;
	}

	public String getDislikeCount() {
		return dislikeCount;
	}

	public NewsItem setShareCount(String shareCount) {
		this.shareCount = shareCount;
		return this;
	}

	public NewsItem setCommentCount(String commentCount) {
		this.commentCount = commentCount;
		return this;
	}

	public NewsItem setCPack(String cPack) {
		this.cPack = cPack;
		return this;
	}

	public String getCPack() {
		return cPack;
	}

	public NewsItem setBody(String body) {
		this.body = body;
		return this;
	}

	public String getBody() {
		return body;
	}

	/**
	 * The JSON text goes into bodyImagesJson, which is written to the bodyimages column, and the
	 * parsed list goes into bodyImageList.
	 */
	public NewsItem setBodyImages(String bodyImages) {
		this.bodyImagesJson = bodyImages;
		this.bodyImageList = jsonStringToList(bodyImages);
		return this;
	}

	public String getBodyImages() {
		return bodyImagesJson;
	}

	public NewsItem setHeadImage(String headImage) {
		this.headImage = headImage;
		return this;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setBodySize(long bodySize) {
		this.bodySize = bodySize;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	public void setStick(int stick) {
		this.stick = stick;
	}

	public int getStick() {
		return stick;
	}

	public void setStickTtl(long stickTtl) {
		this.stickTtl = stickTtl;
	}

	public long getStickTtl() {
		return stickTtl;
	}

	/**
	 * Not chainable, unlike most setters here. It stores the data array text and reparses dataList
	 * from it.
	 */
	public void setData(String data) {
		this.dataJson = data;
		this.dataList = jsonStringToList(data);
	}

	public void setBodyVideos(String bodyVideos) {
		this.bodyVideos = bodyVideos;
		this.bodyVideoList = jsonStringToList(bodyVideos);
	}

	public void setDTitle(String dTitle) {
		this.dTitle = dTitle;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

	public String getSyncTime() {
		return this.syncTime;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Only the stored value 1 counts as read. The default 0 and any other number give false.
	 */
	public boolean isRead() {
		return isRead == 1;
	}

	public NewsItem setParentCid(String parentCid) {
		this.parentCid = parentCid;
		return this;
	}

	public NewsItem setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
		return this;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public NewsItem setCpid(String cpid) {
		this.cpid = cpid;
		return this;
	}

	public String getCpid() {
		return this.cpid;
	}

	public NewsItem setEditorTag(String editorTag) {
		this.editorTag = editorTag;
		this.editorTagList = jsonStringToList(editorTag);
		return this;
	}

	public NewsItem setPullTime(String pullTime) {
		this.pullTime = pullTime;
		return this;
	}

	/**
	 * Fills this item from one server object and returns this. Keys read with getString are
	 * required: contentid, ctype, title, summary, pubtime, display, url and action. If one is
	 * missing, the JSONException is caught and printed, and the method still returns this, with
	 * only the fields assigned before that point updated. Keys read with opt methods fall back to
	 * "" or 0.
	 */
	public NewsItem readFromJson(JSONObject newsItemJson) {
		try {
			contentId = newsItemJson.getString("contentid");
			contentType = newsItemJson.getString("ctype");
			title = newsItemJson.getString("title");
			author = newsItemJson.optString("author");
			summary = newsItemJson.getString("summary");
			pubTime = newsItemJson.getString("pubtime");
			display = newsItemJson.getString("display");
			cpid = newsItemJson.optString("cpid");

			// When the key is absent or not an array, optJSONArray gives null, and images and
			// imageList keep whatever values they had before.
			JSONArray jsonImages = newsItemJson.optJSONArray("images");

			if (jsonImages != null) {
				images = jsonImages.toString();
				imageList = jsonArrayToList(jsonImages);
			}

			source = newsItemJson.optString("source");
			originalUrl = newsItemJson.optString("originalurl");
			url = newsItemJson.getString("url");
			action = newsItemJson.getString("action");

			JSONArray jsonComments = newsItemJson.optJSONArray("comments");

			if (jsonComments != null) {
				comments = jsonComments.toString();
				commentList = jsonArrayToList(jsonComments);
			}

			JSONArray jsonKeywords = newsItemJson.optJSONArray("keywords");

			if (jsonKeywords != null) {
				keywords = jsonKeywords.toString();
				keywordList = jsonArrayToList(jsonKeywords);
			}

			JSONArray jsonCategoris = newsItemJson.optJSONArray("categories");

			if (jsonCategoris != null) {
				categories = jsonCategoris.toString();
				categoryList = jsonArrayToList(jsonCategoris);
			}

			newsScore = newsItemJson.optString("newsyscore");
			socialScore = newsItemJson.optString("socialscore");
			eroticScore = newsItemJson.optString("eroticscore");

			clickCount = newsItemJson.optString("clickcount");
			likeCount = newsItemJson.optString("likecount");
			dislikeCount = newsItemJson.optString("dislikecount");

			shareCount = newsItemJson.optString("sharecount");
			commentCount = newsItemJson.optString("commentcount");
			cPack = newsItemJson.optString("cpack");

			body = newsItemJson.optString("body");
			// When bodyimages is missing, String.valueOf(null) stores the text "null".
			// jsonStringToList treats that text as empty, so bodyImageList becomes an empty list,
			// while the column receives "null".
			bodyImagesJson = String.valueOf(newsItemJson.optJSONArray("bodyimages"));
			bodyImageList = jsonStringToList(bodyImagesJson);

			headImage = newsItemJson.optString("headimage");

			// optString gives the value as text whether the server sends a number or a string.
			// Only non-empty text is parsed, so a missing key leaves bodySize unchanged.
			String strBodySize = newsItemJson.optString("bodysize");

			if (!TextUtils.isEmpty(strBodySize)) {
				bodySize = Long.valueOf(strBodySize);
			}

			// optInt returns 0 for a missing key, so an item without flag or stick is treated as
			// not sticky.
			flag = newsItemJson.optInt("flag");
			stick = newsItemJson.optInt("stick");

			// stickttl arrives as a relative duration; keep it as an absolute time in seconds
			if (stick == 1) {
				// Example: if the clock reads 1000 s and stickttl is 3600, stickTtl becomes 4600.
				// A missing stickttl adds 0, so the item expires at the current second.
				stickTtl = System.currentTimeMillis() / 1000 + newsItemJson.optLong("stickttl");
			} else {
				stickTtl = 0;
			}

			JSONArray jsonData = newsItemJson.optJSONArray("data");

			if (jsonData != null) {
				dataJson = jsonData.toString();
				dataList = jsonArrayToList(jsonData);
			}

			JSONArray jsonBodyVideos = newsItemJson.optJSONArray("bodyvideos");

			if (jsonBodyVideos != null) {
				bodyVideos = jsonBodyVideos.toString();
				// bodyVideoList is built by parsing the array's own text again instead of calling
				// jsonArrayToList on the array.
				bodyVideoList = jsonStringToList(bodyVideos);
			}

			dTitle = newsItemJson.optString("dtitle");
			editorTag = newsItemJson.optString("editortag");
			// optString gives an array value as its JSON text, and the list is parsed from that
			// text. A missing key gives "", which parses to an empty list.
			editorTagList = jsonStringToList(editorTag);
			pullTime = newsItemJson.optString("pulltime");

			duration = newsItemJson.optInt("duration", 0);
			bodyImgCount = newsItemJson.optInt("bodyimgcnt", 0);

			misc = newsItemJson.optString("misc");

			titleBg = newsItemJson.optString("titlebg");
			icon = newsItemJson.optString("icon");
			borderImg = newsItemJson.optString("borderimg");
			tag = newsItemJson.optString("tag");
			clickTitle = newsItemJson.optString("clicktitle");
			clickType = newsItemJson.optString("clicktype");
			clickParam = newsItemJson.optString("clickparam");
			// A missing cancomment defaults to "1", the same default the field, fromContentValues
			// and readFromCursor use.
			canComment = newsItemJson.optString("cancomment", "1");
			info = newsItemJson.optString("info");

			// ContentTypeResolver chooses extra record classes from the same JSON. Each new
			// instance reads its own keys and is stored in plugins under its hashCode, so two
			// records with equal hash codes keep only the last one. plugins is created here on the
			// first record.
			for (int i = 0; i < ContentTypeResolver.typeClasses.size(); i++) {
				ArrayList<Class<? extends NewsRecord>> classList = ContentTypeResolver
						.resolveFromJson(newsItemJson);

				if ((classList != null) && (classList.size() > 0)) {
					for (Class<? extends NewsRecord> cls : classList) {
						// newInstance needs an accessible no-argument constructor. Failures here
						// are wrapped and thrown, unlike JSON errors, which this method swallows.
						NewsRecord record = cls.newInstance();

						record.readFromJson(this, newsItemJson);
						if (plugins == null) {
							plugins = new SparseArray<NewsRecord>();
						}
						plugins.put(record.hashCode(), record);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		return this;
	}

	/**
	 * Writes one value per column of createNewsTable, using the exact column names. Plugin records
	 * write afterwards, so a plugin that uses a base column name replaces the value set here.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("contentid", contentId);
		values.put("ctype", contentType);
		values.put("title", title);
		values.put("author", author);
		values.put("summary", summary);
		values.put("pubtime", pubTime);
		values.put("display", display);
		values.put("images", images);
		values.put("source", source);
		values.put("originalurl", originalUrl);
		values.put("url", url);
		values.put("action", action);
		values.put("comments", comments);
		values.put("keywords", keywords);
		values.put("categories", categories);
		values.put("newsyscore", newsScore);
		values.put("socialscore", socialScore);
		values.put("eroticscore", eroticScore);
		values.put("clickcount", clickCount);
		values.put("likecount", likeCount);
		values.put("dislikecount", dislikeCount);
		values.put("sharecount", shareCount);
		values.put("commentcount", commentCount);
		values.put("cpack", cPack);
		values.put("body", body);
		values.put("bodyimages", bodyImagesJson);
		values.put("headimage", headImage);
		values.put("bodysize", bodySize);
		values.put("flag", flag);
		values.put("stick", stick);
		values.put("stickttl", stickTtl);
		values.put("data", dataJson);
		values.put("bodyvideos", bodyVideos);
		values.put("dtitle", dTitle);
		values.put("editortag", editorTag);
		values.put("pulltime", pullTime);

		values.put("bodyimgcnt", bodyImgCount);

		values.put("misc", misc);

		values.put("titlebg", titleBg);
		values.put("icon", icon);
		values.put("borderimg", borderImg);
		values.put("tag", tag);
		values.put("clicktitle", clickTitle);
		values.put("clicktype", clickType);
		values.put("clickparam", clickParam);

		// The x_ columns, stime and isread hold local state such as bookmark, offline flag and
		// read state. They come from setters or readFromCursor, never from readFromJson.
		values.put("x_bookmark", bookmark);
		values.put("x_offline", offline);
		values.put("x_ctimes", cTimes);
		values.put("x_stimes", sTimes);
		values.put("x_seq", seq);
		values.put("stime", syncTime);
		values.put("isread", isRead);
		values.put("x_parent_cid", parentCid);
		values.put("lastupdatetime", lastUpdateTime);
		values.put("cpid", cpid);
		values.put("duration", duration);
		values.put("cancomment", canComment);
		values.put("info", info);

		if ((plugins != null) && (plugins.size() > 0)) {
			for (int i = 0; i < plugins.size(); i++) {
				NewsRecord record = plugins.valueAt(i);

				record.writeToValues(this, values);
			}
		}

		return values;
	}

	/**
	 * Builds an item through its setters, so every list field is rebuilt from its stored text.
	 * Numeric keys such as bodysize, flag, stick, stickttl, bodyimgcnt, duration, isread and the
	 * x_ integers must be present: getAsInteger and getAsLong return null for a missing key, and
	 * unboxing null into a primitive parameter throws NullPointerException.
	 */
	public static NewsItem fromContentValues(ContentValues values) {
		NewsItem item = new NewsItem();

		item.setContentId(values.getAsString("contentid"));
		item.setContentType(values.getAsString("ctype"));
		item.setTitle(values.getAsString("title"));
		item.setAuthor(values.getAsString("author"));
		item.setSummary(values.getAsString("summary"));
		item.setPubTime(values.getAsString("pubtime"));
		item.setDisplay(values.getAsString("display"));
		item.setImages(values.getAsString("images"));
		item.setSource(values.getAsString("source"));
		item.setOriginalUrl(values.getAsString("originalurl"));
		item.setUrl(values.getAsString("url"));
		item.setAction(values.getAsString("action"));
		item.setComments(values.getAsString("comments"));
		item.setKeywords(values.getAsString("keywords"));
		item.setCategories(values.getAsString("categories"));
		item.setNewsScore(values.getAsString("newsyscore"));
		item.setSocialScore(values.getAsString("socialscore"));
		item.setEroticScore(values.getAsString("eroticscore"));
		item.setClickCount(values.getAsString("clickcount"));
		item.setLikeCount(values.getAsString("likecount"));
		item.setDislikeCount(values.getAsString("dislikecount"));
		item.setShareCount(values.getAsString("sharecount"));
		item.setCommentCount(values.getAsString("commentcount"));
		item.setCPack(values.getAsString("cpack"));
		item.setBody(values.getAsString("body"));
		item.setBodyImages(values.getAsString("bodyimages"));
		item.setHeadImage(values.getAsString("headimage"));
		item.setBodySize(values.getAsLong("bodysize"));
		item.setFlag(values.getAsInteger("flag"));
		item.setStick(values.getAsInteger("stick"));
		item.setStickTtl(values.getAsLong("stickttl"));
		item.setData(values.getAsString("data"));
		item.setBodyVideos(values.getAsString("bodyvideos"));
		item.setDTitle(values.getAsString("dtitle"));
		item.setCpid(values.getAsString("cpid"));
		item.setEditorTag(values.getAsString("editortag"));
		item.setPullTime(values.getAsString("pulltime"));
		item.setBodyImgCount(values.getAsInteger("bodyimgcnt"));
		item.setMisc(values.getAsString("misc"));
		item.setDuration(values.getAsInteger("duration"));
		item.setTitleBg(values.getAsString("titlebg"));
		item.setIcon(values.getAsString("icon"));
		item.setBorderImg(values.getAsString("borderimg"));
		item.setTag(values.getAsString("tag"));
		item.setClickTitle(values.getAsString("clicktitle"));
		item.setClickType(values.getAsString("clicktype"));
		item.setClickParam(values.getAsString("clickparam"));
		item.setBookmark(values.getAsInteger("x_bookmark"));
		item.setOffline(values.getAsInteger("x_offline"));
		item.setCTimes(values.getAsInteger("x_ctimes"));
		item.setSTimes(values.getAsInteger("x_stimes"));
		item.setSeq(values.getAsInteger("x_seq"));
		item.setSyncTime(values.getAsString("stime"));
		item.setIsRead(values.getAsInteger("isread"));
		item.setParentCid(values.getAsString("x_parent_cid"));
		item.setLastUpdateTime(values.getAsString("lastupdatetime"));
		// An empty or missing cancomment becomes "1", matching readFromJson.
		String strComment = values.getAsString("cancomment");
		item.setCanComment(TextUtils.isEmpty(strComment) ? "1" : strComment);
		// info has no setter, so it is assigned directly.
		item.info = values.getAsString("info");
		// Record classes are resolved from the same values. Each instance reads its own keys into
		// the item and is stored under its hashCode. Instantiation errors are logged under the
		// news_loader tag instead of being thrown.
		for (int i = 0; i < ContentTypeResolver.typeClasses.size(); i++) {
			ArrayList<Class<? extends NewsRecord>> classList =
					ContentTypeResolver.resolveFromValues(values);

			if ((classList != null) && (classList.size() > 0)) {
				for (Class<? extends NewsRecord> cls : classList) {
					NewsRecord record = null;

					try {
						record = cls.newInstance();
					} catch (InstantiationException e) {
						Log.e("news_loader", Log.getStackTraceString(e));
					} catch (IllegalAccessException e) {
						Log.e("news_loader", Log.getStackTraceString(e));
					}

					record.readFromValues(item, values);
					item.plugins.put(record.hashCode(), record);
				}
			}
		}

		return item;
	}

	/**
	 * Reads the cursor's current row into this item and returns this. The cursor must already
	 * point at a row and must include every column named here, because getColumnIndexOrThrow
	 * throws IllegalArgumentException for an absent column. A SELECT * on a table made by
	 * createNewsTable meets this. List fields are reparsed from the text columns.
	 */
	public NewsItem readFromCursor(Cursor cursor) {
		contentId = cursor.getString(cursor.getColumnIndexOrThrow("contentid"));
		contentType = cursor.getString(cursor.getColumnIndexOrThrow("ctype"));
		title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
		summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
		pubTime = cursor.getString(cursor.getColumnIndexOrThrow("pubtime"));
		display = cursor.getString(cursor.getColumnIndexOrThrow("display"));
		images = cursor.getString(cursor.getColumnIndexOrThrow("images"));
		imageList = jsonStringToList(images);
		source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
		originalUrl = cursor.getString(cursor.getColumnIndexOrThrow("originalurl"));
		url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
		comments = cursor.getString(cursor.getColumnIndexOrThrow("comments"));
		commentList = jsonStringToList(comments);
		keywords = cursor.getString(cursor.getColumnIndexOrThrow("keywords"));
		keywordList = jsonStringToList(keywords);
		categories = cursor.getString(cursor.getColumnIndexOrThrow("categories"));
		categoryList = jsonStringToList(categories);
		newsScore = cursor.getString(cursor.getColumnIndexOrThrow("newsyscore"));
		socialScore = cursor.getString(cursor.getColumnIndexOrThrow("socialscore"));
		eroticScore = cursor.getString(cursor.getColumnIndexOrThrow("eroticscore"));
		clickCount = cursor.getString(cursor.getColumnIndexOrThrow("clickcount"));
		likeCount = cursor.getString(cursor.getColumnIndexOrThrow("likecount"));
		dislikeCount = cursor.getString(cursor.getColumnIndexOrThrow("dislikecount"));
		shareCount = cursor.getString(cursor.getColumnIndexOrThrow("sharecount"));
		commentCount = cursor.getString(cursor.getColumnIndexOrThrow("commentcount"));
		cPack = cursor.getString(cursor.getColumnIndexOrThrow("cpack"));
		body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
		bodyImagesJson = cursor.getString(cursor.getColumnIndexOrThrow("bodyimages"));
		bodyImageList = jsonStringToList(bodyImagesJson);
		headImage = cursor.getString(cursor.getColumnIndexOrThrow("headimage"));
		bodySize = cursor.getLong(cursor.getColumnIndexOrThrow("bodysize"));
		flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
		stick = cursor.getInt(cursor.getColumnIndexOrThrow("stick"));
		stickTtl = cursor.getLong(cursor.getColumnIndexOrThrow("stickttl"));
		dataJson = cursor.getString(cursor.getColumnIndexOrThrow("data"));
		dataList = jsonStringToList(dataJson);
		bodyVideos = cursor.getString(cursor.getColumnIndexOrThrow("bodyvideos"));
		bodyVideoList = jsonStringToList(bodyVideos);
		dTitle = cursor.getString(cursor.getColumnIndexOrThrow("dtitle"));
		cpid = cursor.getString(cursor.getColumnIndexOrThrow("cpid"));
		editorTag = cursor.getString(cursor.getColumnIndexOrThrow("editortag"));
		editorTagList = jsonStringToList(editorTag);
		pullTime = cursor.getString(cursor.getColumnIndexOrThrow("pulltime"));
		bodyImgCount = cursor.getInt(cursor.getColumnIndexOrThrow("bodyimgcnt"));
		bookmark = cursor.getInt(cursor.getColumnIndexOrThrow("x_bookmark"));
		offline = cursor.getInt(cursor.getColumnIndexOrThrow("x_offline"));
		cTimes = cursor.getInt(cursor.getColumnIndexOrThrow("x_ctimes"));
		sTimes = cursor.getInt(cursor.getColumnIndexOrThrow("x_stimes"));
		seq = cursor.getInt(cursor.getColumnIndexOrThrow("x_seq"));
		syncTime = cursor.getString(cursor.getColumnIndexOrThrow("stime"));
		isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isread"));
		parentCid = cursor.getString(cursor.getColumnIndexOrThrow("x_parent_cid"));
		lastUpdateTime = cursor.getString(cursor.getColumnIndexOrThrow("lastupdatetime"));
		duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
		misc = cursor.getString(cursor.getColumnIndexOrThrow("misc"));
		titleBg = cursor.getString(cursor.getColumnIndexOrThrow("titlebg"));
		icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
		borderImg = cursor.getString(cursor.getColumnIndexOrThrow("borderimg"));
		tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
		clickTitle = cursor.getString(cursor.getColumnIndexOrThrow("clicktitle"));
		clickType = cursor.getString(cursor.getColumnIndexOrThrow("clicktype"));
		clickParam = cursor.getString(cursor.getColumnIndexOrThrow("clickparam"));
		// The cancomment column has no DEFAULT, so rows inserted without it read back as empty.
		// Such rows are treated as "1".
		canComment = cursor.getString(cursor.getColumnIndexOrThrow("cancomment"));
		if (TextUtils.isEmpty(canComment)) {
			canComment = "1";
		}
		info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
		// Plugin records read their extra columns from the same row. Instantiation errors are
		// logged under news_loader, as in fromContentValues.
		for (int i = 0; i < ContentTypeResolver.typeClasses.size(); i++) {
			ArrayList<Class<? extends NewsRecord>> classList =
					ContentTypeResolver.resolveFromCursor(cursor);

			if ((classList != null) && (classList.size() > 0)) {
				for (Class<? extends NewsRecord> cls : classList) {
					NewsRecord record = null;

					try {
						record = cls.newInstance();
					} catch (InstantiationException e) {
						Log.e("news_loader", Log.getStackTraceString(e));
					} catch (IllegalAccessException e) {
						Log.e("news_loader", Log.getStackTraceString(e));
					}

					record.readFromCursor(this, cursor);
					plugins.put(record.hashCode(), record);
				}
			}
		}

		return this;
	}

	/**
	 * Creates the scenario's table, then a unique index on contentid. For id 5 this creates table
	 * tbl_onews__5 and index idx_tbl_onews__5. Both statements use IF NOT EXISTS, so calling this
	 * again is harmless. A disk-full error is logged, not thrown.
	 */
	public static void createTable(SQLiteDatabase database, ONewsScenario scenario) {
		try {
			createNewsTable(NewsItem.tableNameFor(scenario), database);
			createIndex(database, NewsItem.tableNameFor(scenario), NewsItem.tableNameFor(scenario),
					"contentid");
		} catch (SQLiteFullException e) {
			Log.e("sqlerr", Log.getStackTraceString(e));
		}
	}

	/**
	 * The index name is idx_ plus tableName, and constraint is the table that gets indexed. The
	 * names go into the SQL unquoted, so they must be plain identifiers. Because the index is
	 * UNIQUE, a second insert with the same contentid breaks the constraint unless the insert uses
	 * a replace or ignore conflict strategy. Any error is printed and swallowed.
	 */
	private static void createIndex(SQLiteDatabase database, String tableName, String constraint,
									String colName) {
		try {
			database.execSQL(
					String.format("CREATE UNIQUE INDEX IF NOT EXISTS idx_%s ON %s (%s);", tableName,
							constraint, colName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the names of all user tables. Column 1 of sqlite_master is the name column.
	 * android_metadata and sqlite_sequence are skipped because Android and SQLite manage them. The
	 * cursor is closed in finally even if reading a row throws.
	 */
	public static List<String> listTableNames(SQLiteDatabase db) {
		List<String> tableNames = new ArrayList<String>();

		Cursor cursor = null;

		try {
			cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String tableName = cursor.getString(1);

				if (!(tableName.equals("android_metadata")) && !(tableName.equals("sqlite_sequence"))) {
					tableNames.add(tableName);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return tableNames;
	}

	/**
	 * This column list is the contract for toContentValues, fromContentValues and readFromCursor:
	 * every name those read must exist here, or getColumnIndexOrThrow throws. _id INTEGER PRIMARY
	 * KEY aliases the rowid, so SQLite assigns it. Because of IF NOT EXISTS, an existing table
	 * keeps its old columns, and a column added here appears only after dropNewsTables and
	 * createTable.
	 */
	private static void createNewsTable(String tableName, SQLiteDatabase database) {
		String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "("

				+ "_id INTEGER PRIMARY KEY," + "contentid TEXT,"
				+ "ctype TEXT,"
				+ "title TEXT,"
				+ "author TEXT,"
				+ "summary TEXT,"
				+ "pubtime TEXT,"
				+ "display TEXT,"
				+ "images TEXT,"
				+ "source TEXT,"
				+ "originalurl TEXT,"
				+ "url TEXT,"
				+ "action TEXT,"
				+ "comments TEXT,"
				+ "keywords TEXT,"
				+ "categories TEXT," + "newsyscore TEXT,"
				+ "socialscore TEXT,"
				+ "eroticscore TEXT,"
				+ "clickcount TEXT,"
				+ "likecount TEXT,"
				+ "dislikecount TEXT,"
				+ "sharecount TEXT,"
				+ "commentcount TEXT,"
				+ "cpack TEXT,"

				// contents
				+ "body TEXT,"
				+ "bodyimages TEXT,"
				+ "headimage TEXT,"

				+ "x_bookmark INTEGER DEFAULT 0,"
				+ "x_offline INTEGER DEFAULT 0,"

				+ "stime TEXT,"
				+ "x_ctimes INTEGER DEFAULT 0,"
				+ "x_stimes INTEGER DEFAULT 0,"
				+ "x_seq INTEGER DEFAULT 0,"

				// 内容长度
				+ "bodysize INTEGER DEFAULT 0,"
				// 是否阅读过
				+ "isread INTEGER DEFAULT 0,"
				+ "flag INTEGER DEFAULT 0,"

				+ "stick INTEGER DEFAULT 0,"

				+ "stickttl INTEGER DEFAULT 0," + "data TEXT,"
				+ "bodyvideos TEXT,"+ "x_parent_cid TEXT,"
				+ "dtitle TEXT,"+ "lastupdatetime TEXT,"+ "cpid TEXT," + "editortag TEXT,"+ "pulltime TEXT,"
				+ "duration INTEGER DEFAULT 0,"
				+ "bodyimgcnt INTEGER DEFAULT 0,"+ "misc TEXT,"
				+ "titlebg TEXT," + "icon TEXT,"
				+ "borderimg TEXT,"
				+ "tag TEXT,"
				+ "clicktitle TEXT,"
				+ "clicktype TEXT,"
				+ "clickparam TEXT,"+ "cancomment TEXT,"+ "info TEXT"
			+ ");";
		// SQL errors are printed and swallowed, so a failed create shows up later, when an insert
		// or query hits the missing table.
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every table whose name starts with the prefix from tableNameFor and leaves all other
	 * tables alone. Errors from execSQL are not caught here. Afterwards, createTable must run for
	 * each scenario before its table is used again.
	 */
	public static void dropNewsTables(SQLiteDatabase database, int oldVersion, int newVersion) {
		List<String> tableNames = listTableNames(database);

		for (String name : tableNames) {
			if (name.startsWith("tbl_onews__")) {
				database.execSQL("DROP TABLE IF EXISTS " + name);
			}
		}
	}

	/**
	 * Array fields such as images, comments and bodyimages are written as their stored JSON text,
	 * as string values, not as nested arrays. A consumer must parse those strings. Local state (x_
	 * keys, isread, stickttl) is included too, and plugin records write their keys last.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("contentid", contentId);
			json.put("ctype", contentType);
			json.put("title", title);
			json.put("author", author);
			json.put("summary", summary);
			json.put("pubtime", pubTime);
			json.put("display", display);
			json.put("images", images);
			json.put("source", source);
			json.put("originalurl", originalUrl);
			json.put("url", url);
			json.put("action", action);
			json.put("comments", comments);
			json.put("keywords", keywords);
			json.put("categories", categories);
			json.put("newsyscore", newsScore);
			json.put("socialscore", socialScore);
			json.put("eroticscore", eroticScore);
			json.put("clickcount", clickCount);
			json.put("likecount", likeCount);
			json.put("dislikecount", dislikeCount);
			json.put("sharecount", shareCount);
			json.put("commentcount", commentCount);
			// cPack and info are parsed into nested objects, and an empty value is written as is.
			// If either is other text that isn't JSON object text, the JSONException skips every
			// later key and the json built so far is returned.
			json.put("cpack", TextUtils.isEmpty(cPack) ? cPack : new JSONObject(cPack));
			json.put("body", body);
			json.put("bodyimages", bodyImagesJson);
			json.put("headimage", headImage);
			json.put("x_bookmark", bookmark);
			json.put("x_offline", offline);
			json.put("x_stimes", sTimes);
			json.put("x_ctimes", cTimes);
			json.put("x_seq", seq);
			json.put("x_offline", offline);
			json.put("bodysize", bodySize);
			json.put("isread", isRead);
			json.put("flag", flag);
			json.put("stick", stick);
			json.put("stickttl", stickTtl);
			json.put("data", dataJson);
			json.put("bodyvideos", bodyVideos);
			json.put("x_parent_cid", parentCid);
			json.put("dtitle", dTitle);
			json.put("lastupdatetime", lastUpdateTime);
			json.put("cpid", cpid);
			json.put("editortag", editorTag);
			json.put("pulltime", pullTime);
			json.put("duration", duration);
			json.put("bodyimgcnt", bodyImgCount);
			json.put("misc", misc);
			json.put("titlebg", titleBg);
			json.put("icon", icon);
			json.put("borderimg", borderImg);
			json.put("tag", tag);
			json.put("clicktitle", clickTitle);
			json.put("clicktype", clickType);
			json.put("clickparam", clickParam);
			json.put("cancomment", canComment);
			json.put("info", TextUtils.isEmpty(info) ? info : new JSONObject(info));

			if ((plugins != null) && (plugins.size() > 0)) {
				for (int i = 0; i < plugins.size(); i++) {
					NewsRecord record = plugins.valueAt(i);

					record.writeToJson(this, json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Returns the full JSON text, body included, so the result can be large.
	 */
	@Override
	public String toString() {
		return toJson().toString();
	}

	/**
	 * Level 0 gives a short line. For example, seq 7 and contentId abc give "[  7]ONEWS : abc":
	 * %3d pads to three characters and does not cut wider numbers. Any other level returns the
	 * full toString output.
	 */
	public String toLogString( int debugLevelItem ) {
		StringBuilder builder = new StringBuilder();

		if ( debugLevelItem == 0 ) {
			builder.append( String.format( "[%3d]ONEWS : %s", seq, contentId ));
		} else {
			return toString();
		}

		return builder.toString();
	}

	/**
	 * Never returns null: a null array gives an empty list. Elements are read with getString. If
	 * reading one fails, the loop stops and the elements read so far are returned.
	 */
	public static ArrayList<String> jsonArrayToList(JSONArray jsonArray) {
		ArrayList<String> returnArray = new ArrayList<String>();

		if (jsonArray == null) {
			return returnArray;
		}

		try {
			if (jsonArray.length() == 0)
				return returnArray;

			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				returnArray.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnArray;
	}

	/**
	 * Empty text and the literal "null" give an empty list. The "null" case is what readFromJson
	 * stores for a missing bodyimages array. For example, ["a","b"] gives [a, b]. Text that is not
	 * a JSON array fails in the constructor before anything is added, so the result is an empty
	 * list.
	 */
	public static ArrayList<String> jsonStringToList(String jsonString) {
		ArrayList<String> returnArray = new ArrayList<String>();

		if (TextUtils.isEmpty(jsonString) || "null".equals(jsonString)) {
			return returnArray;
		}

		try {
			JSONArray array = new JSONArray(jsonString);

			if (array.length() == 0)
				return returnArray;

			int length = array.length();

			for (int i = 0; i < length; i++) {
				returnArray.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnArray;
	}

	/**
	 * Text fields start as "" rather than null, so toContentValues and toJson write empty strings
	 * for values that were never set. The ArrayList fields start null until a setter or reader
	 * fills them.
	 */
	private String contentId = "";
	private String contentType = "";
	private String title = "";
	private String author = "";
	private String summary = "";
	private String pubTime = "";
	private String display = "";
	private String images = "";
	private ArrayList<String> imageList;
	private String source = "";
	private String originalUrl = "";
	private String url = "";
	private String action = "";
	private String comments = "";
	private ArrayList<String> commentList;
	private String keywords = "";
	private ArrayList<String> keywordList;
	private String categories = "";
	private ArrayList<String> categoryList;
	private String newsScore = "";
	private String socialScore = "";
	private String eroticScore = "";
	private String clickCount = "";
	private String likeCount = "";
	private String dislikeCount = "";
	private String shareCount = "";
	private String commentCount = "";
	private String cPack = "";
	private String body = "";
	private String bodyImagesJson = "";
	private ArrayList<String> bodyImageList;
	private String headImage = "";
	/**
	 * Starts null, unlike most text fields. It is stored in the stime column.
	 */
	private String syncTime;

	private String dataJson = "";
	private ArrayList<String> dataList;
	private String dTitle = "";
	private String lastUpdateTime = "";

	private String cpid = "";
	private String editorTag = "";
	private ArrayList<String> editorTagList;
	private String pullTime = "";
	private int bookmark = 0;
	private int offline = 0;

	/**
	 * Starts null and is stored in x_parent_cid. readFromJson never sets it.
	 */
	private String parentCid;

	private int sTimes = 0;
	private int cTimes = 0;

	private int seq = 0;

	private int isRead = 0;

	private int duration = 0;
	private int bodyImgCount = 0;
	private String misc = "";

	private String titleBg = "";
	private String icon = "";
	private String borderImg = "";
	private String tag = "";
	private String clickTitle = "";
	private String clickType = "";
	private String clickParam = "";
	/**
	 * Starts as "1", the same fallback every reader applies when cancomment is missing or empty.
	 */
	private String canComment = "1";

	/**
	 * Starts null. jsonStringToList treats null as empty, so bodyVideoList stays valid when it is
	 * rebuilt.
	 */
	private String bodyVideos;
	private ArrayList<String> bodyVideoList;

	private String info = "";

	private Object payload = null;

	public Object getPayload() {
		return this.payload;
	}

	/**
	 * Stays null until readFromJson stores its first record. toContentValues and toJson skip
	 * plugin output when it is null or empty. Keys are record hash codes, not content types.
	 */
	private SparseArray<NewsRecord> plugins = null;
	private String pending = null;
	private String placeholder = null;

	ArrayList<NewsItem> relatedNews = null;
}
