/*
 * Downloads an XML news feed on a background thread and hands the parsed items to a Handler. run
 * builds a NewsFeedParser. The parser opens the app base URL plus /noticias.xml with the API key
 * header and streams it through a namespace-aware SAX parser. It gathers the text between tags
 * and, on each closing tag inside an item, copies that text into the current NewsItem. Exceptions
 * map to negative codes in resultCode, and the handler then receives a message whose obj is the
 * item list or null.
 */
package app.network;

import android.os.Handler;
import android.os.Message;

import app.model.NewsItem;
import app.ui.RalratroApp;


import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class NewsThread extends Thread {

	public boolean loaded = false;
	/**
	 * 0 on success; -700 for SAX or parser setup failures, -1002 when the feed is not found, -600
	 * for a bad URL, and -500 for other I/O errors or any other exception.
	 */
	public int resultCode;
	public Handler handler;
	
	public NewsThread(Handler handler) {
		this.handler = handler;
		this.resultCode = 0;
	}
	
	@Override
	public final void run() {
		ArrayList<NewsItem> results = null;
		try {
			NewsFeedParser parser = new NewsFeedParser();
			results = parser.fetch(NewsThread.newsFilePath());
			this.resultCode = 0;
		} catch (SAXException e) {
			e.printStackTrace();
			this.resultCode = -700;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.resultCode = -1002;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.resultCode = -600;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			this.resultCode = -700;
		} catch (IOException e) {
			e.printStackTrace();
			this.resultCode = -500;
		} catch (Exception e) {
			e.printStackTrace();
			this.resultCode = -500;
		}

		// A message is always sent. After any failure, obj is null and resultCode holds the
		// negative code.
		Message message = this.handler.obtainMessage();
		message.obj = results;
		this.handler.sendMessage(message);
	}

	public static String newsFilePath() {
		return RalratroApp.getBaseUrl() + "/noticias.xml";
	}
	
	public static final class NewsFeedParser extends DefaultHandler {

		public ArrayList<NewsItem> results;
		/**
		 * Characters can arrive in several chunks, so they are appended here, and startElement
		 * swaps in a fresh buffer.
		 */
		public StringBuffer characterTemp;
		public boolean inNewsItem;
		public NewsItem item;
		/**
		 * Items are kept while this is at most 15, so at most 16 items (counts 0 to 15) are added.
		 */
		public int newsItemCount;

		public NewsFeedParser() {
			this.results = new ArrayList<NewsItem>();
			this.characterTemp = new StringBuffer();
			this.inNewsItem = false;
			this.item = new NewsItem(); //cria um item temp
			this.newsItemCount = 0;
		}

		public final ArrayList<NewsItem> fetch(String url) throws MalformedURLException, IOException, SAXException, ParserConfigurationException {
			// The handler matches local names ("encoded" of content:encoded), which SAX reports
			// only with namespace processing on.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn == null) {
				throw new MalformedURLException("URL retornou conex\u00e3o nula.");
			}
			
			// Allows a stored response to be used, which the offline headers below rely on.
			conn.setUseCaches(true);
			conn.setRequestProperty("MP_API_KEY", RalratroApp.getApiKey());
			
			if (!RalratroApp.isNetworkConnected()) { //se não tiver conexão, usa a resposta do cache
				conn.setRequestProperty("Cache-Control", "only-if-cached");
				// only-if-cached asks for a stored response alone, and max-stale accepts one up to
				// 60*60*24*28 = 2,419,200 seconds (28 days) past expiry; addRequestProperty keeps
				// both Cache-Control values.
				conn.addRequestProperty("Cache-Control", "max-stale=" + 60 * 60 * 24 * 28);
			}
			
			// The stream closes in the inner finally and the connection is released in the outer
			// one, so both happen even when parsing throws.
			try {
				InputStream in = new BufferedInputStream(conn.getInputStream(), 8192);
				try {
					parser.parse(in, this);
				} finally {
					in.close();
				}
				return this.results;
			} finally {
				conn.disconnect();
			}
		}

		// Não resolve entidades externas do XML.
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			characterTemp.append(new String(ch, start, length));
		}

		@Override
		public final void endElement(String uri, String localName, String qName) {
			// Tags that come before the first item, such as a channel title, are ignored while
			// inNewsItem is false; once set, it stays true.
			if (localName.equalsIgnoreCase("title")) {
				if (this.inNewsItem && this.newsItemCount <= 15) {
					item.titulo = characterTemp.toString();
				}
			} else if (localName.equalsIgnoreCase("introductionImage")) {
				if (this.inNewsItem && this.newsItemCount <= 15) {
					item.imagemUrl = characterTemp.toString();
				}
			} else if (localName.equalsIgnoreCase("description")) {
				if (this.inNewsItem && this.newsItemCount <= 15) {
					item.resumo = characterTemp.toString();
				}
			} else if (localName.equalsIgnoreCase("encoded")) {
				if (this.inNewsItem && this.newsItemCount <= 15) {
					item.corpo = characterTemp.toString();
				}
			} else if (localName.equalsIgnoreCase("pubDate")) {
				if (this.inNewsItem && this.newsItemCount <= 15) {
					// Locale.US makes day and month names parse in English. An unparsable value is
					// logged and leaves item.data null.
					DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
					Date pubDate = null;
					try {
						pubDate = df.parse(characterTemp.toString());
					} catch (ParseException pe) {
						pe.printStackTrace();
					}
					item.data = pubDate;
				}
			} else if (localName.equalsIgnoreCase("link")) {
				if (this.inNewsItem && this.newsItemCount <= 15) {
					item.url = characterTemp.toString();
				}
			}

			// Checked apart from the chain above, so the finished item is stored and replaced by a
			// new one. Past a count of 15, later items are neither filled nor stored.
			if (localName.equalsIgnoreCase("item")) {
				if (this.inNewsItem && this.newsItemCount <= 15) {
					this.results.add(item);
					item = new NewsItem();
					this.newsItemCount++;
				}
			}
		}

		@Override
		public final void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Because the buffer resets here, an end tag sees only the text since the most recent
			// start tag, including that of a nested child.
			this.characterTemp = new StringBuffer();
			if (localName.equalsIgnoreCase("item")) {
				this.inNewsItem = true;
			}
		}
	}
}
