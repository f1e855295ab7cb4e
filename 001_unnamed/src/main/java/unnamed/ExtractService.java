package unnamed;

public final class ExtractService {
	private Downloader client = null;
	private boolean failed = false;
	private String extractUrl = "http://www.extract.example/prototypes/extract.aspx?c=c&";

public ExtractService(Downloader _client) {
	client = _client;
}

public final String extract(String url, FetchListener fl) {
	// After one failed (empty) response, every later extract call returns null without fetching.
	// fetchImage is not affected.
	if (failed) {
		return null;
	}

	String result = client.fetchString(extractUrl + "o=o&u=" + escape(url), fl);
	if (result.length() == 0) {
		failed = true;
		return null;
	}
	return result;
}

private static String escape(String s) {
	return s;
}

public final byte[] fetchImage(String url, FetchListener fl) {
	String result = extractUrl + "i=i&u=" + escape(url);
	return client.fetchBytes(result, fl);
}
}
