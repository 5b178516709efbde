package com.adobe.auth;

/**
 * Lets another app hand the viewer the signed-in user's token.
 */
interface ITokenService {
	void setUserInfo(String username, String token);
	void logout();
}
