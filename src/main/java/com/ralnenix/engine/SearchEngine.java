package com.ralnenix.engine;

import com.ralnenix.model.RadioModel;
import com.ralnenix.utils.HttpUtils;
import com.ralnenix.utils.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the content service for stations. Runs on the caller's (worker) thread.
 */
public class SearchEngine
{
	/**
	 * The stations of the answer. Never null: an empty list when the server cannot be reached, a
	 * single model with id -10 when it answers result 0.
	 */
	public List<RadioModel> searchModels(String pathAndQuery)
	{
		List<RadioModel> models = new ArrayList<RadioModel>();
		// Host index 3 is the content service; null or "" means no answer.
		String rs = HttpUtils.getServerString(3, pathAndQuery, null);
		if (rs == null || rs.equals(""))
			return models;
		Json json = new Json(rs);
		if (json.getInt("result") == 0)
		{
			// Only the id is set; every other field keeps its default.
			RadioModel error = new RadioModel();
			error.id = -10;
			models.add(error);
			return models;
		}
		Json[] radios = json.getJsonArray("radios");
		// A missing radios array gives an empty list, as an unreachable server does.
		if (radios == null)
			return models;
		for (Json radio : radios)
		{
			RadioModel rm = new RadioModel();
			rm.id = radio.getInt("id");
			rm.name = radio.getString("name");
			rm.info = radio.getString("info");
			rm.icon = radio.getInt("icon");
			rm.type = radio.getInt("type");
			rm.initial = radio.getString("initial");
			models.add(rm);
		}
		return models;
	}
}
