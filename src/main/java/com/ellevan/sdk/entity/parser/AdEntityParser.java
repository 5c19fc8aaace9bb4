package com.ellevan.sdk.entity.parser;

import com.google.gson.Gson;
import com.ellevan.sdk.entity.AdEntity;
import com.ellevan.sdk.http.HttpRequest;

/**
 * Turns the ad server's JSON reply into an AdEntity.
 */
public class AdEntityParser implements HttpRequest.Parser<AdEntity> {
	@Override
	public AdEntity parse(String reply) {
		return new Gson().fromJson(reply, AdEntity.class);
	}
}
