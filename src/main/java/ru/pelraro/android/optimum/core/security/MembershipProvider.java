/*
 * Stores local accounts as name and MD5 hex pairs in one private app file and answers whether a
 * name and password match. Every public call rereads the whole file through getAccounts and
 * User.getUsers. add appends one line, while remove rewrites the file without the matching entry.
 * The process-wide instance keeps the first context it was given.
 */
package ru.pelraro.android.optimum.core.security;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.android.optimum.common.util.ByteBuffer;
import ru.pelraro.android.optimum.core.log.Logger;

public class MembershipProvider {
	/**
	 * Name of the private file in the app's files directory, holding one User line per account.
	 */
	private static final String PATH = "auth";
	private static final int BUFFER_SIZE = 512;
	
	private static MembershipProvider _instance = null;

	private Context _context = null; 
	
	private MembershipProvider(Context context) {
		_context = context;
	}
	
	/**
	 * Not synchronized. The context passed on the first call is kept, and later ones are ignored.
	 */
	public static MembershipProvider getInstance(Context context) {
		if (_instance == null) {
			_instance = new MembershipProvider(context);
		}
		return _instance;
	}
	
	/**
	 * A read failure is logged and treated as no accounts, so validation returns false rather than
	 * throwing. Names and hashes are compared ignoring case.
	 */
	public boolean validate(String name, String password) {
		User[] users = null;
		String pwd = getMD5(password);
		try {
			users = getAccounts();
		} catch (IOException e) {
			Logger.error("MembershipProvider", "Cannot access authentication info.");
		}
		
		if (users != null) {
			for (User u: users) {
				if (u.getName().equalsIgnoreCase(name) 
					&& u.getPassword().equalsIgnoreCase(pwd)) {
					return true;
				}
			}	
		}
		
		return false;
	}
	
	public boolean add(String name, String password) throws IOException {
		OutputStream os = null;
		boolean created = false;
		
		User u = new User(name, getMD5(password));
		// Uniqueness compares names exactly, case included, against the current file contents.
		if (!isUnique(u)) {
			return false;
		}
		
		try {
			String path = PATH;
			// The file's presence decides the mode: a new file is created private, and an existing
			// one is appended to so earlier accounts stay.
			String[] files = _context.fileList();
			for (int i = 0; i < files.length; i++) {
				if (files[i].equals(path)) {
					created = true;
					break;
				}
			}
			
			if (!created) {
				os = _context.openFileOutput(path, Context.MODE_PRIVATE);
			} else {
				os = _context.openFileOutput(path, Context.MODE_APPEND);
			}
			u.save(os);
		} catch (FileNotFoundException e) {
			Logger.error("MembershipProvider", "Could not open file to add account. File not exists.");
		} catch (IOException e) {
			String msg = e.getMessage();
			if (msg == null) { msg = new String(); }
			Logger.error("MembershipProvider", "Can not add User IOException occured. " + msg);
			throw e;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {}
			}
		}	
		return true;
	}
	
	private boolean isUnique(User u) throws IOException {
		if (u == null) {
			Logger.error("User", "User is null");
		}
		
		User users[] = getAccounts();
		
		boolean unique = true;
		for (User user: users) {
			if (user.getName().equals(u.getName())) {
				unique = false;
				break;
			}
		}
		return unique;
	}
	
	/**
	 * Reads the file in 512-byte chunks into one buffer, then parses it. A missing file is logged
	 * rather than thrown, and the parse runs over whatever was read.
	 */
	private User[] getAccounts() throws IOException {
		ByteBuffer buffer = new ByteBuffer();
		int loaded = 0;
		byte[] buf = new byte[BUFFER_SIZE];
		
		InputStream is = null;
		try {
			is = _context.openFileInput(PATH);
			while ((loaded = is.read(buf, 0, buf.length)) > 0) {
				buffer.write(buf, loaded);
			}
		} catch (FileNotFoundException e) {
			Logger.error("MembershipProvider", "Could not open file to get accounts. File not exists.");
		} catch (IOException e) {
			String msg = e.getMessage();
			if (msg == null) { msg = new String(); }
			Logger.error("MembershipProvider", "Can not retrieve users IOException occured. " + msg);
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		
		return User.getUsers(new String(buffer.getBytes()));
	}
	
	/**
	 * Users are loaded before the file is reopened, because MODE_PRIVATE truncates it. Every entry
	 * not equal to this pair in both name and hash is written back.
	 */
	public boolean remove(String name, String password) throws IOException {
		OutputStream os = null;
		User user = new User(name, getMD5(password));
		User users[] = getAccounts();
		
		try {
			os = _context.openFileOutput(PATH, Context.MODE_PRIVATE);
			for (User u: users) {
				if (!u.equals(user)) {
					u.save(os);						
				}
			}
		} catch (FileNotFoundException e) {
			Logger.error("MembershipProvider", "Could not open file to add account. File not exists.");
		} catch (IOException e) {
			String msg = e.getMessage();
			if (msg == null) { msg = new String(); }
			Logger.error("MembershipProvider", "Can not add User IOException occured. " + msg);
			throw e;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {}
			}
		}	
		return true;		
	}
	
	/**
	 * Returns null for a null password or when MD5 is unavailable. Each digest byte goes through
	 * Integer.toHexString, and stored hashes only match while this encoding stays the same.
	 */
	private String getMD5(String password) {
		String pwd = null;
		if (password != null) {
			String result = null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte buffer[] = digest.digest(password.getBytes());
				
				StringBuffer sb = new StringBuffer();
				for (int i=0; i < buffer.length; i++) {
					sb.append(Integer.toHexString(buffer[i]));
				}
				
				result = sb.toString();
				pwd = result;
			} catch (NoSuchAlgorithmException e) {
				Logger.error("MembershipProvider", "MD5 not supported on device");
			}
		}
		return pwd;
	}
}
