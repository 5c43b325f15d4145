/*
 * Reads a directory through FileConnection and either gathers a header file from each entry into
 * one DataBundle or flags AppConfig entries whose directory contains a file named guya. Every
 * helper opens the one shared connection field. listDirectory and fileExists close it before
 * returning. openFileStream leaves it open on success, and the caller closes it with
 * closeConnection after reading. Because the field is shared, each open must be closed before the
 * next helper runs.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;

public final class FileScanner
{
	// 此类包含处理文件的方法。
	public Canvas canvas;

	private FileConnection connection = null;

	public FileScanner(Canvas canvas)
	{
		this.canvas = canvas;
	}

	private Enumeration listDirectory(String path)
	{
		// Stays null when the path cannot be opened or does not exist, so callers check for null.
		Enumeration list = null;
		try
		{
			connection = (FileConnection) Connector.open(path, Connector.READ);
			if (connection != null)
			{
				if (connection.exists())
				{
					// Passing true includes hidden entries; FileConnection lists directory names
					// with a trailing '/'.
					list = connection.list("*", true);
				}
			}
		} catch (Exception ignore)
		{
		}

		closeConnection();
		return list;
	}

	private DataInputStream openFileStream(String path)
	{
		DataInputStream fileStream = null;
		try
		{
			connection = (FileConnection) Connector.open(path, Connector.READ);
			if (connection != null)
			{
				if (connection.exists())
				{
					fileStream = new DataInputStream(connection.openInputStream());
				} else
				{
					closeConnection();
				}
			} else
			{
				closeConnection();
			}
		} catch (Exception ex)
		{
			closeConnection();
		}

		return fileStream;
	}

	final DataBundle loadTranslationIndex(String basePath)
	{
		DataBundle result = new DataBundle((byte) 0);
		DataBundle temp = new DataBundle((byte) 0);
		Enumeration fileList = null;

		fileList = listDirectory(basePath);

		// A missing directory yields zero-length arrays rather than null, so callers can loop over
		// the result unchecked.
		if (fileList == null)
		{
			result.texts = new String[0];
			result.verses = new byte[0][];
			result.index = new byte[0];
			result.extra = new byte[0];
		} else
		{
			// Scratch arrays hold 500 records; a store past that throws inside the read's try and
			// is swallowed, so later entries are dropped.
			temp.texts = new String[500];
			temp.verses = new byte[500][];
			temp.extra = new byte[500];
			temp.index = new byte[500];

			InputStream infoStream = null;
			DataInputStream dataStream = null;

			int tempCounter = 0;

			while (fileList.hasMoreElements())
			{
				String fileName = (String) fileList.nextElement();

				// Directory names end in '/', so entry "abc/" opens basePath + "/abc/inf.info".
				infoStream = openFileStream(basePath + "/" + fileName + "inf.info");

				if (infoStream != null)
				{
					dataStream = new DataInputStream(infoStream);
					try
					{
						// Record layout: font-set byte, text-size byte, then a short length with
						// that many label bytes, then a short length with that many content bytes.
						byte fontSetInfo = dataStream.readByte();
						byte textSize = dataStream.readByte();
						byte[] label = new byte[dataStream.readShort()];
						dataStream.read(label);
						byte[] content = new byte[dataStream.readShort()];
						dataStream.read(content);

						temp.texts[tempCounter] = new String(label);
						temp.verses[tempCounter] = content;
						temp.index[tempCounter] = fontSetInfo;
						temp.extra[tempCounter] = textSize;

						tempCounter++;
					} catch (Exception ignore)
					{
					} finally
					{
						try
						{
							infoStream.close();
						} catch (Exception ignore)
						{
						}
						closeConnection();
					}
				}
			}

			// Trims to the exact count, e.g. 3 readable records out of 5 entries give length-3
			// arrays.
			result.texts = new String[tempCounter];
			result.verses = new byte[tempCounter][];
			result.index = new byte[tempCounter];
			result.extra = new byte[tempCounter];

			for (int x = 0; x < tempCounter; x++)
			{
				result.texts[x] = temp.texts[x];
				result.verses[x] = temp.verses[x];
				result.index[x] = temp.index[x];
				result.extra[x] = temp.extra[x];

				temp.texts[x] = null;
				temp.verses[x] = null;
			}

			temp.texts = null;
			temp.verses = null;
			temp.extra = null;
			temp.index = null;
		}

		return result;
	}

	private boolean fileExists(String path)
	{
		boolean exists = false;
		try
		{
			connection = (FileConnection) Connector.open(path, Connector.READ);
			if (connection != null)
			{
				if (connection.exists())
				{
					exists = true;
				}
			}
		} catch (Exception ignore)
		{
		}

		closeConnection();

		return exists;
	}

	private void closeConnection()
	{
		try
		{
			if (connection != null)
			{
				connection.close();
			}
		} catch (Exception ignore)
		{
		}
		// Nulled even when close throws, so later checks see no open connection.
		connection = null;
	}

	static void markAvailableTranslations(FileScanner scanner)
	{
		String basePath = AppConfig.dataDir + "HablolMatin_Data/Tarjomeh";

		basePath = "file://localhost/" + basePath;

		Enumeration fileList = scanner.listDirectory(basePath);
		if (fileList != null)
		{
			while (fileList.hasMoreElements())
			{
				String langStr = (String) fileList.nextElement();
				if (scanner.fileExists(new StringBuffer().append(basePath)
					.append("/").append(langStr)
					.append("guya").toString()))
				{
					// Drops the trailing '/', then marks the first index below maxLines whose
					// styleNamesA entry equals the name; no match changes nothing.
					langStr = langStr.substring(0, langStr.length() - 1);
					for (int j = 0; j < AppConfig.maxLines; j++)
					{
						if (AppConfig.styleNamesA[j].compareTo(langStr) == 0)
						{
							AppConfig.keyC[j] = 1;
							break;
						}
					}
				}
			}
		}
	}
}
