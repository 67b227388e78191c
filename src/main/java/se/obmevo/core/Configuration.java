/*
 * Reads and writes a line-based, INI-like text format in UTF-8. Lines starting with "#" collect
 * comment lines for the next new group, "[name]" lines open a group, "key=value" lines store a
 * string, and "---" lines append continuation lines that turn the last key's value into a list.
 * load parses into ConfigGroup objects kept in file order, and save writes the MAIN group first
 * and then the rest through saveGroup. Key lines that appear before any header go into a group
 * named MAIN. load(String) remembers its path so that reload can read the same file again.
 */
package se.obmevo.core;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups are held in mvConfig in insertion order; mvConfig stays null until a group is added or a
 * load starts.
 */
public class Configuration implements Serializable {

	static final long serialVersionUID = 1258788832L;

	/**
	 * Keeps keys and values in two parallel lists with matching indexes, so the keys keep their
	 * insertion order and lookups search linearly with equals.
	 */
	public static class ConfigGroup implements Serializable {

		private static final long		serialVersionUID	= 1L;

		private final List<String>		mvKey;
		private final List<Object>		mvValue;
		private final String			mstrName;

		private Comment					mComment;

		public ConfigGroup() {
			this(null, null);
		}

		public ConfigGroup(String strName) {
			this(strName, null);
		}

		/**
		 * Creates a group with the given name and comment.
		 * 
		 * @param strName
		 *            The name of the group.
		 */
		public ConfigGroup(String strName, Comment comment) {
			super();
			mstrName = strName;
			mComment = comment;
			mvKey = new ArrayList<>();
			mvValue = new ArrayList<>();
		}

		/**
		 * Returns null both for a missing key and for a key stored with a null value.
		 */
		public Object get(String strKey) {
			int iIndex = mvKey.indexOf(strKey);
			return iIndex == -1 ? null : mvValue.get(iIndex);
		}

		public Comment getComment() {
			return mComment;
		}

		/**
		 * Returns the group's own key list rather than a copy.
		 */
		public List<String> getKeys() {
			return mvKey;
		}

		public String getName() {
			return mstrName;
		}

		/**
		 * @param strKey
		 * @param objValue
		 */
		public void put(String strKey, Object objValue) {
			// An existing key has its value replaced in place and keeps its position; a new key is
			// appended at the end.
			int iIndex = mvKey.indexOf(strKey);
			if (iIndex == -1) {
				mvKey.add(strKey);
				mvValue.add(objValue);
			} else {
				mvValue.set(iIndex, objValue);
			}
		}

		public void setComment(Comment comment) {
			mComment = comment;
		}
	}

	/**
	 * Each entry is one comment line; saveGroup writes every entry as "# " followed by its
	 * toString.
	 */
	private static class Comment extends ArrayList<Object> {

		private static final long serialVersionUID = 1L;
	}

	/** All configurations */
	private List<ConfigGroup>	mvConfig;

	/** The file name */
	private String				mstrFile;

	/**
	 * Appends to any existing comment instead of replacing it. List elements are added as they
	 * are, String[] elements are added as strings, and any other object becomes a single line. An
	 * unknown group or a null comment leaves everything unchanged.
	 */
	public void addComment(String strGroup, Object objComment) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null || objComment == null) {
			return;
		}
		Comment comment = group.getComment();
		if (comment == null) {
			comment = new Comment();
		}
		if (objComment instanceof List) {
			for (int i = 0, iMax = ((List<?>) objComment).size(); i < iMax; i++) {
				comment.add(((List<?>) objComment).get(i));
			}
		} else if (objComment instanceof String[]) {
			for (int i = 0, iMax = Array.getLength(objComment); i < iMax; i++) {
				comment.add(Array.get(objComment, i).toString());
			}
		} else {
			comment.add(objComment);
		}
		group.setComment(comment);
		group = null;
		comment = null;
	}

	/**
	 * @param group
	 */
	public void addGroup(ConfigGroup group) {
		if (mvConfig == null) {
			mvConfig = new ArrayList<>();
		}
		// Adds without checking names, so a duplicate name can be stored and getGroup will then
		// return the first one.
		mvConfig.add(group);
	}

	/**
	 * @param strGroupName
	 * @return The group if found. Null otherwise.
	 */
	public ConfigGroup getGroup(String strGroupName) {
		if (mvConfig == null) {
			return null;
		}
		for (int i = 0, iM = mvConfig.size(); i < iM; i++) {
			// Returns the first group, in insertion order, whose name equals the argument.
			if (mvConfig.get(i).getName().equals(strGroupName)) {
				return mvConfig.get(i);
			}
		}
		return null;
	}

	public int getGroupKeyCount(String strGroupName) {
		List<String> v = getGroupKeys(strGroupName);
		return v == null ? 0 : v.size();
	}

	public List<String> getGroupKeys(String strGroupName) {
		ConfigGroup group = getGroup(strGroupName);
		if (group == null) {
			return null;
		}
		return group.getKeys();
	}

	/**
	 * @return The names of all configuration groups
	 */
	public String[] getGroupNames() {
		ConfigGroup group = null;
		// With no groups loaded or added, this yields an empty array rather than null.
		String[] rgstr = new String[mvConfig == null ? 0 : mvConfig.size()];
		for (int i = 0; i < rgstr.length; i++) {
			group = mvConfig.get(i);
			rgstr[i] = group.getName();
		}
		return rgstr;
	}

	/**
	 * @return list of group
	 */
	public List<ConfigGroup> getGroups() {
		return mvConfig;
	}

	/**
	 * @param strGroup
	 * @param strKey
	 * @return The value or null.
	 */
	public Object getValue(String strGroup, String strKey) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			return null;
		}
		return group.get(strKey);
	}

	/**
	 * Loads a file.
	 * 
	 * @throws IOException
	 */
	public void load(String strFilePath) throws IOException {
		// The path is stored before the file is opened, so reload retries this path even if the
		// read fails.
		mstrFile = strFilePath;
		InputStreamReader in = new InputStreamReader(new FileInputStream(strFilePath), "UTF-8");
		BufferedReader reader = new BufferedReader(in);
		this.load(reader);
		in.close();
		reader.close();
		in = null;
		reader = null;
	}

	/**
	 * @param url
	 * @param iTimeout
	 * @throws Exception
	 */
	public void load(URL url, int iTimeout) throws Exception {
		URLConnection conn = url.openConnection();
		// The timeout is in milliseconds and covers only opening the connection, not the reading.
		conn.setConnectTimeout(iTimeout);
		InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
		BufferedReader reader = new BufferedReader(in);
		this.load(reader);
		in.close();
		reader.close();
		in = null;
		reader = null;
	}

	/**
	 * @param reader
	 * @throws IOException
	 */
	private void load(BufferedReader reader) throws IOException {
		String strLine = null;
		String strKey = null;
		Object objValue = null;
		ConfigGroup group = null;
		Comment comment = null;
		// Every load starts from an empty group list, so groups and values from earlier loads or
		// setValue calls are discarded.
		mvConfig = new ArrayList<>();
		while ((strLine = reader.readLine()) != null) {
			if (strLine.startsWith("#")) {
				// Comment lines gather until the next header. They attach only if that header
				// creates a new group, or if MAIN is created implicitly; in every other case they
				// are dropped.
				if (comment == null) {
					comment = new Comment();
				}
				comment.add(strLine.substring(1).trim());
			} else if (strLine.startsWith("[")) {
				// Strips the leading "[" and a trailing "]" if one is present, so both "[Net]" and
				// "[Net" give the name "Net".
				String strGroupName = strLine.substring(1, strLine.length() - (strLine.endsWith("]") ? 1 : 0));
				// Repeating a header reopens the existing group, and later keys are merged into
				// it.
				group = this.getGroup(strGroupName);
				if (group == null) {
					group = new ConfigGroup(strGroupName, comment);
					this.addGroup(group);
				}
				comment = null;
			} else if (strLine.startsWith("---")) {
				// Continues the most recent key line, even if it came before a group header. For
				// example, "paths=a" followed by "---b" stores the list ["a", "b"]. This branch is
				// tested before the "=" branch, so a line like "---x=y" is treated as a
				// continuation.
				objValue = group.get(strKey);
				if (objValue instanceof String) {
					objValue = new ArrayList<String>();
					((List<Object>) objValue).add(((String) group.get(strKey)));
				}
				((List<Object>) objValue).add(strLine.substring(3));
				group.put(strKey, objValue);
			} else if (strLine.indexOf("=") != -1) {
				if (group == null) {
					group = this.getGroup("MAIN");
					if (group == null) {
						group = new ConfigGroup("MAIN", comment);
						this.addGroup(group);
					}
				}
				// The split is at the first "=" and nothing is trimmed, so "a = b=c" gives the key
				// "a " and the value " b=c".
				strKey = strLine.substring(0, strLine.indexOf("="));
				group.put(strKey, strLine.substring(strLine.indexOf("=") + 1, strLine.length()));
			}
		}
		strLine = null;
		strKey = null;
		objValue = null;
		String strGroupName = null;
		comment = null;
		group = null;
	}

	public void reload() throws IOException {
		// Only load(String) sets the path; loading from a URL leaves it unchanged.
		this.load(mstrFile);
	}

	public void save(String strFilePath) throws IOException {
		if (mvConfig == null) {
			return;
		}
		OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(strFilePath)), "UTF-8");
		BufferedWriter writer = new BufferedWriter(out);

		// MAIN is written first, with its own header; if there is no MAIN group, saveGroup returns
		// without writing anything.
		ConfigGroup group = this.getGroup("MAIN");
		saveGroup(group, writer);
		for (int i = 0, iM = mvConfig.size(); i < iM; i++) {
			group = mvConfig.get(i);
			if (!group.getName().equals("MAIN")) {
				saveGroup(group, writer);
			}
		}
		writer.flush();
		writer.close();
		out.close();
		out = null;
		writer = null;
		group = null;
	}

	/**
	 * @param group
	 * @param writer
	 * @throws IOException
	 */
	private void saveGroup(ConfigGroup group, BufferedWriter writer) throws IOException {
		if (group == null) {
			return;
		}
		List<String> vKey = group.getKeys();
		Object objValue = null;

		// Writes a blank line before every group, including the first one in the file.
		writer.write("");
		writer.newLine();

		Comment comment = group.getComment();
		if (comment != null) {
			for (int i = 0; i < comment.size(); i++) {
				writer.write(("# " + comment.get(i)));
				writer.newLine();
			}
		}

		writer.write("[" + group.getName() + "]");
		writer.newLine();
		for (int i = 0, iM = vKey == null ? 0 : vKey.size(); i < iM; i++) {
			String strKey = vKey.get(i).toString();
			objValue = group.get(strKey);
			// Null values and empty lists are skipped, so those keys are missing from the saved
			// file.
			if (objValue == null) {
				continue;
			}
			if (objValue instanceof List) {
				if (((List<?>) objValue).size() < 1) {
					continue;
				}
				// Writes a list with its first element on the key line and the rest as "---"
				// lines, which load reads back as the same list.
				writer.write(strKey + "=" + (String) ((List<?>) objValue).get(0));
				for (int iR = 1, iRM = ((List<?>) objValue).size(); iR < iRM; iR++) {
					writer.newLine();
					writer.write("---" + (String) ((List<?>) objValue).get(iR));
				}
			} else {
				writer.write(strKey + "=" + objValue);
			}
			writer.newLine();
		}
		comment = null;
		vKey = null;
		String strKey = null;
		objValue = null;
	}

	/**
	 * Replaces the comment of an existing group.
	 * 
	 * @param strGroup
	 * @param objComment
	 */
	public void setComment(String strGroup, Object objComment) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			return;
		}
		// Clears the comment before addComment runs, so the new comment replaces the old one;
		// passing null leaves the group with no comment.
		group.setComment(null);
		this.addComment(strGroup, objComment);
		group = null;
	}

	public void setValue(String strGroup, String strKey, String strValue) {
		// A missing group is created and appended after the existing ones.
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			group = new ConfigGroup(strGroup, null);
			this.addGroup(group);
		}
		group.put(strKey, strValue);
	}

	public void setValue(String strGroup, String strKey, List<String> vLine) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			group = new ConfigGroup(strGroup, null);
			this.addGroup(group);
		}
		group.put(strKey, vLine);
	}
}
