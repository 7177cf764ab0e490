import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash screen that shows the most recent lines of message over a logo, with a
 * progress bar that moves on every paint.
 */
public class SplashCanvas extends Canvas implements Runnable{

	public boolean running;
	
	public String message = "";
	public int delay = 9000;
	public Image logo = null;
	
	public int colorText = 0xffffff;
	
	public Thread thread = null;
	private Thread eventThread = null;

	public int contentWidth = 130;
	public int margin = 16;
	public int maxLines = 14;
	public int lineaActual = 0;
	
	public int progress = 0;
	public boolean derecha = true;
	
	public SplashCanvas() {
		super.setFullScreenMode(true);
		try {
			cMAIN.logo =Image.createImage("/Moviler2.png");
		}
		catch (Exception e){}
	    logo = cMAIN.logo;
	}

		
	public void paint(Graphics g) {
	
		Font f = g.getFont();
		int lineHeight = f.getHeight();
		
		// The number of lines that fit above the logo (the whole height when no logo could be loaded).
		maxLines = (getHeight() - (logo == null ? 0 : logo.getHeight())-10)/lineHeight;
		
		g.setColor(0x00F15E24);
		g.fillRect(0,0,getWidth(),getHeight());
		
		g.setColor(0x00E04627);
		g.fillArc(73, -220, 273, 380, 0,360);
		
		if (logo!=null) {
			g.drawImage(logo,getWidth()/2,getHeight(),Graphics.HCENTER|Graphics.BOTTOM);
		}
		
		g.setColor(0x00AAAAAA);
		g.fillRect(0,0,getWidth(),10);
		
		g.setColor(0x00FF0000);
		g.fillRect(1,1,progress,8);
		
		g.setColor(0x00FFFFFF);
		
		// Advances one pixel per paint and wraps to 0 past the screen width, so the bar shows
		// activity rather than real progress.
		progress += 1;
		if (progress > getWidth()) progress = 0;
		
		if (derecha) {
			if ( lineaActual >= maxLines ) derecha = false;
			lineaActual += 2; 
		} else {
			if ( lineaActual <= 0 ) derecha = true;
			lineaActual -= 2; 

		}
		
		g.setColor(colorText);
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL ,Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		String[] toPaint = StringUtil.split(message, '\n');
		
		// Shows only the last maxLines lines, so older lines scroll off the top.
		int start = toPaint.length - maxLines;
		int corrimiento = 1;
		if (start < 0) start = 0;
		
       	for (int i=start; i<toPaint.length; i++ ) {
       		g.drawString(toPaint[i], 1, 12+corrimiento * lineHeight, g.LEFT | g.BOTTOM);
       		corrimiento++;
       	}
			
	}	
	
	public void setHeader(String newText) {
		message = new String(newText);
		repaint(); 
		// serviceRepaints forces the paint now, so progress is shown during long work running on
		// the same thread.
		serviceRepaints();
	}
	
	public void replaceLastLine(String newText) {
		// Keeps everything up to and including the last newline. If there is no newline, the whole
		// message is replaced.
		message = message.substring(0,message.lastIndexOf('\n')+1);
		message += newText; 
		repaint(); 
		serviceRepaints();
	}
	
	public void setStatus(String newText) {
		message += "\n"+newText; 
		repaint(); 
		serviceRepaints();
	}
	
	public void appendStatus(String newText) {
		message += newText; 
		repaint(); 
		serviceRepaints();
	}
	
	public void showNotify(){
		eventThread = Thread.currentThread();
		running = true;
		thread = new Thread(this);
		thread.start();
	}
	
	public void hideNotify(){
		try{
			// Thread.sleep is static, so this pauses the thread calling hideNotify for delay
			// ms before the repaint loop is stopped.
			// Only the callers' own call waits: the system calls it on its event thread (the one that
			// called showNotify) once the splash is hidden, and that call must not wait.
			if (Thread.currentThread() != eventThread) thread.sleep(delay);
			running = false;
			thread = null;
		}catch(Exception e){
		}
	}
	
	/**
	 * Repaints about every 100 ms while the canvas is visible, which keeps the progress bar moving
	 * when no text changes.
	 */
	public void run() {
		while(running){
			try{
				thread.sleep(100);
				if (this.isShown()) {
					repaint();
				}
			}catch(Exception e){
			}
		}
	}
} //end SplashCanvas
