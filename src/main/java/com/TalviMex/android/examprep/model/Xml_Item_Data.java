/*
 * A mutable holder for one list row: its text, id, checked state and a JSON array kept for the
 * row's next level, each stored and returned unchanged.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

public class Xml_Item_Data {
	String list_item_text, list_item_id;
	boolean list_item_checked_state;
	/**
	 * Null until setJsonarrnextlevel is called; the setter keeps the given reference, so later
	 * edits to that array show through the getter.
	 */
	org.json.JSONArray jsonarrnextlevel;

	public void setListItemText(String text) {
		list_item_text = text;
	}

	public void setListItemId(String id) {
		list_item_id = id;
	}

	public void setListItemCheckedValue(boolean val) {
		list_item_checked_state = val;
	}

	public String getListItemText() {
		return list_item_text;
	}

	public String getListItemId() {
		return list_item_id;
	}

	public boolean getListItemCheckedValue() {
		return list_item_checked_state;
	}

	public JSONArray getJsonarrnextlevel() {
		return jsonarrnextlevel;
	}

	public void setJsonarrnextlevel(JSONArray jsonarrnextlevel) {
		this.jsonarrnextlevel = jsonarrnextlevel;
	}

}
