/*
 * Reads the reply of getUser (User: 1 id, 2 username, 3 email, 4 name) or getPublicUserInfo
 * (PublicUserInfo: 1 userId, 3 privilege, 4 username, 5 noteStoreUrl, 6 webApiUrlPrefix).
 */
package cn.sharesdk.evernote;

import java.util.HashMap;

class UserParser extends ThriftParser {
	UserParser(BinaryProtocolReader r) {
		super(r);
	}

	HashMap<String, Object> parse() throws Throwable {
		return (HashMap<String, Object>) readResult();
	}

	Object readValue(int type) throws Throwable {
		HashMap<Integer, Object> fields = readFields();
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", fields.get(1));
		// field 3 is the public info's privilege (an i32), where a User has its e-mail text
		if (fields.get(3) instanceof Integer) {
			user.put("username", fields.get(4));
			user.put("noteStoreUrl", fields.get(5));
			user.put("webApiUrlPrefix", fields.get(6));
		} else {
			user.put("username", fields.get(2));
			user.put("email", fields.get(3));
			user.put("name", fields.get(4));
		}
		return user;
	}
}
