package unnamed;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;

/**
 * Media file helper class
 * 
 */
public class MediaFileUtil
{
	/** Open mode, which is in use */
	private static int openMode = Connector.READ_WRITE;

	private static Logger logger = Logger.getLogger(MediaFileUtil.class);

	/**
	 * MIME type extension pairs.
	 */
	private static String[] audioExtensions = {
			"aac", "aac",
			"mp3", "mp3",
			"mid", "midi",
			"midi", "midi",
			"wav", "wav",
			"amr", "amr",
			"mpeg", "mpeg",
			"mp4", "mp4",
			"3gp", "3gp",
			"imy", "imelody" };


	/**
	 * Same pair layout as audioExtensions.
	 */
	private static String[] videoExtensions = { "mp4", "mp4",
			"3gp", "3gp" };

	/**
	 * Builds file name from given url and file type, which is passed from media
	 * player
	 * 
	 * @param urlString
	 *            URL from where presumably file was downloaded
	 * @param type
	 *            Additional type info, which is used to specify file type in
	 *            case there is no file type info within urlString
	 * @return filename where data is copied optimally.
	 */
	public static String buildFileName(String urlString, String type)
	{
		String fileName = null;
		int slashIndex = urlString.lastIndexOf('/');
		if (slashIndex != -1)
		{
			fileName = urlString.substring(slashIndex + 1);
		}
		if (("").equals(fileName))
		{
			// just get some number
			fileName = "" + new Date().getTime();
		}

		// Any dot counts as an extension, e.g. "a.b" is returned unchanged.
		if (fileName.lastIndexOf('.') != -1)
		{
			// URL contains extension already, no need for any additional
			// mapping steps.
			return fileName;
		}

		// For an unknown, null or empty type the extension is "", giving e.g. "ep1." with a
		// trailing dot.
		String extension = extensionForMime(type);
		return fileName + "." + extension;
	}

	/**
	 * Checks and provides applicable file extension, which is found from the MIME
	 * type, which is passed in the attributes of this method
	 * 
	 * @param mimeType
	 *            mime type, which as a form of media/(video/audio/etc) and
	 *            something else
	 * @return extension for given file's mimeType.
	 */
	public static String extensionForMime(String mimeType)
	{
		// Default value is empty string as the "unspecified".
		String extension = "";

		// Matching is by substring after lowercasing, e.g. "Video/3GPP" gives "3gp". "audio" is
		// tested before "video", so a type containing both resolves as audio.
		if ((mimeType != null) && (!mimeType.equals("")))
		{
			mimeType = mimeType.toLowerCase();
			// Check the string
			if (mimeType.indexOf("audio") != -1)
			{
				return findAudioExtension(mimeType);
			}
			else if (mimeType.indexOf("video") != -1)
			{
				return findVideoExtension(mimeType);
			}

		}
		return extension;
	}

	/**
	 * Returns folder ie. base path, where files containing mimetype will be placed.
	 * 
	 * @param mimeType
	 *            MIME type associated with some media file
	 * @return base folder, where data with mimetype should be placed
	 */
	public static String folderForMime(String mimeType)
	{

		// Check the string
		if (mimeType == null)
		{
			// Null is treated as empty, which falls through to the root folder.
			mimeType = "";
		}

		mimeType = mimeType.toLowerCase();

		if (mimeType.indexOf("audio") != -1)
		{
			return MediaFolders.getAudioFolder();
		}
		else if (mimeType.indexOf("video") != -1)
		{
			return MediaFolders.getVideoFolder();
		}
		else
		{
			// Unspecified.
			return MediaFolders.getRoot();
		}
	}

	/**
	 * Retrieve audio extension
	 * 
	 * @param mimeType
	 *            mime as string
	 * @return extension for the mimetype
	 */
	private static String findAudioExtension(String mimeType)
	{
		String extension = "";

		int testSize = audioExtensions.length / 2;

		for (int i = 0; i < testSize; i++)
		{
			// If found, set to the first extension in the list.
			if (mimeType.indexOf(audioExtensions[2 * i]) != -1)
			{
				extension = audioExtensions[2 * i + 1];
				break;
			}
		}

		return extension;
	}

	/**
	 * Retrieve video extension.
	 * 
	 * @param mimeType
	 *            mime as string
	 * @return extension for the mimetype
	 */
	private static String findVideoExtension(String mimeType)
	{
		String extension = "";

		if ((mimeType != null) && (!mimeType.equals("")))
		{
			int testSize = videoExtensions.length / 2;

			for (int i = 0; i < testSize; i++)
			{
				// If found, set to the first extension in the list.
				if (mimeType.indexOf(videoExtensions[2 * i]) != -1)
				{
					extension = videoExtensions[2 * i + 1];
					break;
				}
			}
		}

		return extension;
	}

	/**
	 * Remove the file physically from the file system
	 * 
	 * @param file
	 *            file to delete
	 */
	public static void deleteFile(FileHandle file)
	{
		// Delete the file only if it exists.
		try
		{
			// IOException is swallowed, so the caller cannot tell whether the delete happened.
			if (file.exists())
			{
				file.delete();
			}
		}
		catch (IOException e)
		{
			// Nothing to do here.
		}
	}

	/**
	 * Checks the available file size in root
	 * 
	 * @return available memory size on root folder
	 */
	public static long availableSpace()
	{
		FileHandle file;
		// -1 means unknown: the root does not exist, or opening or querying it threw.
		long availableSize = -1;

		try
		{
			file = new FileHandle(MediaFolders.getRoot(), openMode);

			if (file.exists())
			{
				// Get available memory of directory
				availableSize = file.availableSize();
			}
			// Close the file.
			file.close();
		}
		catch (Exception e)
		{
			// Nothing to do here.
		}

		return availableSize;
	}

	/**
	 * Close quietly.
	 * 
	 * @param fileHandle
	 *            File to be closed
	 */
	public static void closeQuietly(FileHandle fileHandle)
	{
		try
		{
			if (fileHandle != null)
			{
				fileHandle.close();
			}
		}
		catch (IOException e)
		{
		}
	}
}
