/*
 * Singleton store of local users kept in the private app file named by PATH, with each password
 * held only as its MD5 text. add appends a new user after checking that the name is free, and
 * validate rereads every user and compares name and hash. remove rewrites the file without the
 * matching user. Every method rereads the file through getAccounts, so no user list is cached
 * between calls.
 */
package ru.pelraro.android.optimum.security;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.utils.ByteBuffer;

public class MembershipProvider
{
	private static final MembershipProvider _instance = new MembershipProvider();

	private static final String PATH = "auth";
	/**
	 * Chunk size for reading the file; the whole file is still collected before parsing.
	 */
	private static final int BUFFER_SIZE = 512;
	
	private MembershipProvider()
	{
	}
	
	public static MembershipProvider getInstance()
	{
		return _instance;
	}
	
	public boolean validate(String name, String password)
	{
		boolean valid = false;
		String pwd = getMD5(password);
		
		User[] users = null;
		try
		{
			users = getAccounts();
		}
		catch (IOException e)
		{
			Logger.error("MembershipProvider",
				"Cannot access authentication info.");
		}

		// An unreadable file is logged and leaves users null, so validate returns false instead of
		// throwing.
		if (users != null)
		{
			for (User u : users)
			{
				// Both name and hash are compared case-insensitively, so the stored hash must come
				// from getMD5 with its current formatting.
				if (u.getName().equalsIgnoreCase(name) && u.getPassword().equalsIgnoreCase(pwd))
				{
					valid = true;
					break;
				}
			}
		}

		return valid;
	}
	
	public boolean add(String name, String password)
	throws IOException
	{
		boolean added = false;
		User user = new User(name, getMD5(password));
		
		// Uniqueness uses exact, case-sensitive name equality against every stored user.
		if (isUnique(user))
		{
			OptimumApplication context = OptimumApplication.app();
			
			OutputStream os = null;
			try
			{
				boolean exists = false;
				String[] files = context.fileList();
				for (int i = 0; i < files.length; ++i)
				{
					if (files[i].equals(PATH))
					{
						exists = true;
						break;
					}
				}

				// A new file is created in private mode; an existing one is opened for appending
				// so earlier users are kept.
				if (!exists)
				{
					os = context.openFileOutput(PATH, Context.MODE_PRIVATE);
				}
				else
				{
					os = context.openFileOutput(PATH, Context.MODE_APPEND);
				}
				
				user.save(os);
			}
			catch (FileNotFoundException e)
			{
				Logger.error("MembershipProvider",
					"Could not open file to add account. File not exists.");
			}
			catch (IOException e)
			{
				String msg = e.getMessage();
				if (msg == null)
				{
					msg = new String();
				}
				Logger.error("MembershipProvider", "Can not add User IOException occured. " + msg);
				// The stream is closed in finally before the exception reaches the caller.
				throw e;
			}
			finally
			{
				if (os != null)
				{
					try
					{
						os.close();
					}
					catch (IOException ex)
					{}
				}
			}
			
			added = true;
		}
		
		return added;
	}
	
	private boolean isUnique(User user)
	throws IOException
	{
		boolean unique = true;

		if (user == null)
		{
			Logger.error("User", "User is null");
		}

		User[] users = getAccounts();

		for (User u : users)
		{
			if (u.getName().equals(user.getName()))
			{
				unique = false;
				break;
			}
		}

		return unique;
	}

	private User[] getAccounts()
	throws IOException
	{
		OptimumApplication context = OptimumApplication.app();
		InputStream is = null;
		
		ByteBuffer buffer = new ByteBuffer();
		byte[] buf = new byte[BUFFER_SIZE];
		
		try
		{
			is = context.openFileInput(PATH);
			// read returns -1 at end of stream, so any non-positive length ends the loop.
			while(true)
			{
				int length = is.read(buf, 0, BUFFER_SIZE);
				if (length > 0)
				{
					buffer.write(buf, length);
				}
				else
				{
					break;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			Logger.error("MembershipProvider",
				"Could not open file to get accounts. File not exists.");
		}
		catch (IOException e)
		{
			String msg = e.getMessage();
			if (msg == null)
			{
				msg = new String();
			}
			Logger.error("MembershipProvider",
				"Can not retrieve users IOException occured. " + msg);
			throw e;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{}
			}
		}
		
		// The bytes are decoded with the platform default charset and parsed by User.getUsers. A
		// missing file is only logged, and parsing still runs.
		String text = new String(buffer.getBytes());
		User[] users = User.getUsers(text);
		
		return users;
	}
	
	public boolean remove(String name, String password)
	throws IOException
	{
		User user = new User(name, getMD5(password));
		User[] users = getAccounts();

		OptimumApplication context = OptimumApplication.app();
		OutputStream os = null;
		
		try
		{
			// MODE_PRIVATE truncates the file. Every user whose equals returns false against the
			// given one is written back, and the method returns true whether or not anything was
			// removed.
			os = context.openFileOutput(PATH, Context.MODE_PRIVATE);
			
			for (User u: users)
			{
				if (!u.equals(user))
				{
					u.save(os);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			Logger.error("MembershipProvider",
				"Could not open file to add account. File not exists.");
		}
		catch (IOException e)
		{
			String msg = e.getMessage();
			if (msg == null)
			{
				msg = new String();
			}
			Logger.error("MembershipProvider",
				"Can not add User IOException occured. " + msg);
			throw e;
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{}
			}
		}
		
		return true;
	}
	
	private String getMD5(String plain)
	{
		String md5 = null;
		// A null password yields a null hash.
		if (plain != null)
		{
			try
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(plain.getBytes());
				StringBuffer buffer = new StringBuffer();
				for (int n = 0; n < digest.length; ++n)
				{
					// Each digest byte is formatted on its own with Integer.toHexString, with sign
					// extension and no zero padding. For example, 0x0F gives "f" and -1 gives
					// "ffffffff". Changing this formatting would stop every stored hash from
					// matching.
					String str = Integer.toHexString(digest[n]);
					buffer.append(str);
				}
				md5 = buffer.toString();
			}
			catch (NoSuchAlgorithmException e)
			{
				Logger.error("MembershipProvider", "MD5 not supported on device");
			}
		}
		
		return md5;
	}
}
