/*
 * One stored account, made of a name and a password hash, written as name:hash lines and parsed
 * back with a regular expression.
 */
package ru.pelraro.android.optimum.core.security;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.core.log.Logger;

public class User {
	private static final String DELIMITER = ":";
	private static final String TERMINATOR = "\n";
	/**
	 * Names allow letters, digits and underscore, and hashes allow letters and digits, with each
	 * entry ending in a newline. For "Settings:ab12\n", group 1 is Settings and group 2 is ab12.
	 */
	private static final Pattern PATTERN = Pattern.compile("([a-zA-Z0-9_]+):(([a-zA-Z0-9]+))\n");
			
	protected String _name = null;
	protected String _password = null;
	
	public User(String name, String pwd) {
		_name = name;
		_password = pwd;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getPassword() {
		return _password;
	}
	
	/**
	 * Writes one line in the format PATTERN reads, using the platform default charset.
	 */
	public void save(OutputStream stream) throws IOException {
		String str = _name  + DELIMITER +	_password + TERMINATOR;

		try {
			stream.write(str.getBytes());
		} catch (IOException e) {
			Logger.error("User", "Could not access file");
			throw e;
		}
	}
	
	/**
	 * find skips text that doesn't fit the pattern, so malformed lines are dropped and empty input
	 * gives an empty array.
	 */
	public static User[] getUsers(String str) {
		ArrayList<User> list = new ArrayList<User>();
		Matcher matcher = PATTERN.matcher(str);
		
		String name, pwd;
		while (matcher.find()) {
			name = matcher.group(1);
			pwd = matcher.group(2);
			User u = new User(name, pwd);
			list.add(u);
		}
		User[] users = new User[list.size()];
		list.toArray(users);
		return users;
	}
	
	/**
	 * Equal only when both names and both passwords are non-null and match exactly.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if ((o != null) && (o instanceof User)) {
			User u = (User)o;
			equals = u.getName() != null 
				  && this._name != null
				  && u.getName().equals(this._name)
				  
				  && u.getPassword() != null 
				  && this._password != null
				  && u.getPassword().equals(this._password);
		}
		return equals;
	}
}
