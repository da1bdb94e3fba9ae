/*
 * Shows a single article straight from its feed without any cache: the constructor builds the JSON
 * URL and immediately starts an AsyncTask. In the background, the task downloads the JSON and
 * DetailArticleParser fills a blank DetailArticleValues. Back on the UI thread, loadString builds
 * the "news" or "video" HTML page from those fields and loads it. There is no emptiness check and
 * no failure toast, so the page is rendered with whatever the parser managed to fill.
 */
package com.drarotor.live;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.drarotor.live.parser.DetailArticleParser;
import com.drarotor.live.parser.DetailArticleValues;

public class NotificationView extends WebView{

	private String key = "", format;
	/**
	 * Unlike the base in DetailArticleWebView, this one has no trailing slash; the constructor
	 * inserts the separators.
	 */
	private String mainURL = "http://feeds.publisher.example/magazine", webViewString = "";
	private DetailArticleValues detailArticleValuesObj;

	public NotificationView(Context context, String articleId, String Format, String feedId) {
		super(context);
		this.format = Format;
		
		// For example, feedId "sports" and articleId "123" give the base followed by
		// "/sports/123.json".
		String url = mainURL + "/" + feedId + "/"+ articleId + ".json";
		// Blank fields render as empty text if the parser does not set them.
		detailArticleValuesObj = new DetailArticleValues("", "", "", "", "", "", "", "", "", "", "");
		getDetailArticle(url);
	}
	
	
	private void getDetailArticle(String url) {

		// Parsing runs off the UI thread; rendering happens in onPostExecute on the UI thread.
		AsyncTask<String, Void, Void> downloadTask = new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... urls) {
				GetJSONString getJSONString = new GetJSONString();
				String jResponse = getJSONString.makeServiceCall(urls[0]);
				DetailArticleParser detailArticleParser = new DetailArticleParser();
				// Fills detailArticleValuesObj in place; the task itself returns nothing.
				detailArticleParser.parser(jResponse, detailArticleValuesObj);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Renders unconditionally, whatever the download returned.
				loadString(format);
			}
		};
		downloadTask.execute(url);

	}
	
	
	/**
	 * Same templates as DetailArticleWebView.loadString, with field values concatenated in as they
	 * are.
	 */
	private void loadString(String format){
		if (format.equals("news")) {
			webViewString = "<html><head><meta charset=\"utf-8\"><title>News Template</title><link href='http://fonts.googleapis.com/css?family=Roboto+Condensed:300italic,400italic,700italic,400,700,300' rel='stylesheet' type='text/css'><style>body{padding:0;\tmargin:0; margin-top:3%; font-family: 'Roboto Condensed', sans-serif;}article{width:82%; height:auto; min-height:500px; margin:0 auto; margin-top:0px; padding:0 7% 0 7%}h1{ color:rgba(26, 26, 26, 1); font-size: 38px; font-weight: 600; margin: 0px; padding: 0px; text-transform:uppercase}.dte{ color:#717171; font-weight: 100;font-size: 15px; margin: 0px; padding: 0px; margin-bottom: 11px; padding-bottom:5px;}figure{ width:100%; height:auto; padding:0; margin:0; margin-bottom:20px;}img{ width:50%; height:auto; float:left; margin:5px 20px 7px 0px;}hr{border:0px solid #d81921; border-bottom-width:1px;}p{color:rgba(26, 26, 26, 1); font-weight:200; font-size:18px; font-family:Constantia, \"Lucida Bright\", \"DejaVu Serif\", Georgia, serif; line-height:21px;}.cat{color:#969696; font-size:16px; margin:0px;}.wrp p:first-child{ text-indent:0}a{text-decoration: none;color: rgba(216, 25, 33, 0.88);}@media only screen and (max-width: 550px){h1{ font-size:28px;}img{ width:100%; height:auto; float:none; margin-bottom:0}}</style></head><body><article><h1>";
			webViewString = webViewString + detailArticleValuesObj.getHeadLine() + "</h1></html>";
			webViewString = webViewString + "<h6 class=\"dte\">" + detailArticleValuesObj.getCityDate() + "</h6> <hr> <div class=\"wrp\">";
			// The image precedes the body and floats at half width, or spans full width on narrow
			// screens.
			webViewString = webViewString + "<img src=\"" + detailArticleValuesObj.getHighres() +"\" alt=\"\" />" + detailArticleValuesObj.getBody() +"</div></article></br></body></html>";
		}else if (format.equals("photo")){
			
		}else if (format.equals("video")){
			webViewString = "<html> <head> <meta charset=\"utf-8\"> <title>News Template</title> <link href='http://fonts.googleapis.com/css?family=Roboto+Condensed:300italic,400italic,700italic,400,700,300' rel='stylesheet' type='text/css'> <style> body{padding:0; margin:0; margin-top:3%; font-family: 'Roboto Condensed', sans-serif;} article{width:82%; height:auto; min-height:500px; margin:0 auto; margin-top:0px; padding:0 7% 0 7%} h1{ color:rgba(26, 26, 26, 1); font-size: 38px; font-weight: 600; margin: 0px; padding: 0px; text-transform:uppercase; text-align:center} .dte{ color:#717171; font-weight: 100;font-size: 15px; margin: 0px; padding: 0px; margin-bottom: 11px; padding-bottom:5px; text-align:center} figure{ width:100%; height:auto; padding:0; margin:0; margin-bottom:20px;} img{ width:100%; height:auto; margin:5px 0px 0px 0px;} hr{border:0px solid #d81921; border-bottom-width:1px;} p{color:rgba(26, 26, 26, 1); font-weight:200; font-size:18px; font-family:Constantia, \"Lucida Bright\", \"DejaVu Serif\", Georgia, serif; line-height:21px;} .cat{color:#969696; font-size:16px; margin:0px;} .wrp{ width:70%; margin:0 auto} .wrp p:first-child{ text-indent:0} a{text-decoration: none;color: rgba(216, 25, 33, 0.88); display:block} video{width:100%; min-height:350px;} @media only screen and (max-width: 550px) { h1{ font-size:28px;} .wrp{ width:100%;} video{min-height:250px;} } </style>  <script> function vidpause(){    var video = document.getElementById(\"video-ele\");    video.pause(); } </script> </head>  <body>  <article>";
			webViewString = webViewString + detailArticleValuesObj.getHeadLine() + "</h1>" ;
			webViewString = webViewString + "<h6 class=\"dte\">" + detailArticleValuesObj.getCityDate() + "</h6> <hr> <div class=\"wrp\">";
			// The video tag has no width or height attributes, so its size comes from the CSS
			// rule: full width, with a minimum height of 350px, or 250px on narrow screens.
			webViewString = webViewString + "<video id=\"video-ele\" poster=" + detailArticleValuesObj.getHighres() + " controls> "
					+ "<source src=" + detailArticleValuesObj.getVideo() + " type=\"video/mp4\"> "
					+ "<source src=\"(Video)\" type=\"video/ogg\"> "
					+ "<source src=\"(Video)\" type=\"video/webm\"> "
					+ "Your browser does not support the video tag. "
					+ "</video>"
					+ " </div>"
					+ "<div class=\"wrap\">" + detailArticleValuesObj.getBody() + "</div> "
					+ "</article> "
					+ "</br></body> "
					+ "</html>";
		}
		// Loads the page with a null base URL as UTF-8 HTML.
		loadDataWithBaseURL(null, webViewString, "text/html", "utf-8", null);
	}
	

}
