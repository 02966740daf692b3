/*
 * Listens for keys on the host activity's address field and, when Enter goes down, passes the
 * field's current text to the host's loadUrl. Returning false lets other listeners and the field's
 * default key handling still receive every key event.
 */
package app.ui;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.browser.WebViewActivity;

public final class SearchKeyListener implements View.OnKeyListener{
    public final WebViewActivity host;
    public SearchKeyListener(WebViewActivity host){
                super();
        this.host = host;
	token();
    }
    public static String token() {
        return "szcopexx85rsndfkoceirwesat5fc8hbbm1qrnir0dn54anp";
    }
    public static void log(String first, String second) {
    }
    // Decodes a Base64-wrapped string; returns the input unchanged if it cannot be decoded.
    public static String decodeScript(String decoder){	
		String encStr=null;
		String decStr=null;
		try{
			byte[] bs=Base64.decode(decoder,Base64.DEFAULT);
			encStr=new String(bs);
			token();
			log("\u01d6b\u010f" , "\u01d6b\u010f");
			// Keeps the part after the first separator; too few parts throw, and the input is
			// returned unchanged.
			decStr=encStr.split("\u01d6b\u010f")[1];
		}catch(Exception e){
			token();
			return decoder;
		}
		token();
		token();
		decStr=decStr.replace("\\'","'");
		token();
		token();
		log("\n" , "\n");
		// Escaped newline pairs become real line breaks, and escaped carriage-return pairs are
		// removed.
		decStr=decStr.replace("\\n","\n");
		token();
		token();
		decStr=decStr.replace("\\r","");
		token();
		return decStr;
	}
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Load the typed address when Enter is pressed
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            (host).loadUrl((host).urlInput.getText().toString());
        }
        return false;
    }
}
