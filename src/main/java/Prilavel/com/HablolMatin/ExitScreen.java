package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single-line text field drawn from border images, with a scrolling window [startOffset,
 * endOffset) over the text and direction-dependent cursor movement.
 */
public final class ExitScreen
{
  /**text renderer*/
  private FontTextRenderer renderer;
  /**text shaper*/
  private CharShaper processor;
  /**softkey bar*/
  private SoftKeyBar keyBar;
  /**X position */
  private int x;
  /**Y position */
  private int y;
  /**layout width*/
  private int width;
  /**text buffer*/
  private StringBuffer textBuilder;
  /**text bytes for rendering*/
  private byte[] textBytes;
  /**visible text buffer*/
  private byte[] visibleBytes=null;
  /**scroll position*/
  private int scrollPos=0;
  /**start offset in text*/
  private int startOffset=0;
  /**end offset in text*/
  private int endOffset=0;
 /**cursor index in text*/
  private int cursorIndex=0;
  /**border image tiled as the text area background*/
  private Image leftEdge;
  /**edge cap image drawn at both ends*/
  private Image edgeTile;
  /**image height*/
  private int imageHeight;
  /**label drawn beside the field in right-to-left layout*/
  private byte[] rightLabel={8, 66,6, 47,27};
  /**width of the arrow label*/
  private int arrowWidth;
  /**label drawn beside the field in left-to-right layout*/
  private byte[] leftLabel={-104,-109,-94,-111,-107,-93};
  /**mode icon for input mode 1*/
  private static final byte[] labelA={-72,-73,-74};
  /**mode icon for input mode 2*/
  private static final byte[] labelB={119, 124};
  /**mode icon for input mode 0*/
  private static final byte[] labelC={-124, 123};
  /**input mode*/
  private int mode=0;
  /**show input mode?*/
  private boolean showMode=false;
  /**display border?*/
  private boolean bordered = true;
  /**layout direction RTL?*/
  private boolean rightToLeft;
  /**width of right or left border*/
  private int edgeHalfWidth=0;
  /**height of the border*/
  private int edgeHeight=0;
  /**gap between text*/
  private int gap=5;
  /**current mode icon text*/
  private byte[] modeIcon=new byte[0];
  /**mode icon width*/
  private int modeWidth;
  /**visible width*/
  private int visibleWidth; 
  /**text start X */
  private int textX;
  /**text X cursor*/
  private int cursorX;  
  /**text Y cursor*/
  private int cursorY;
  /**height of layout*/
  private int lineHeight;
  /**background image*/
  private Image background=null;
  /**full layout canvas*/
  private Canvas canvas;
  /**text canvas width*/
  private int textAreaWidth;
  /**mode icon x position*/
  private int iconX=4;
  /**mode icon y position*/
  private int iconY;
  /**saved offsets in text*/
  private int[] offsets;
  /**Width of displayed text segment */
  private int segmentWidth=0;
  
  /**
   * Calculate the rendered width of the mode display area.
   * This determines how much horizontal space is needed to draw
   * the current input mode indicator.
   */
  private void updateModeWidth()
  {
    // With DeviceFlags.active the width is the background image width whether or not the mode is
    // shown; otherwise it is 0 when hidden.
    if (showMode)
    {
      if (GestureDetector.active) 
        modeWidth=AppConfig.backgroundImage.getWidth();
      else
        modeWidth=AppConfig.mainApp.painter.measureWidth(labelA,0,labelA.length);
    }
    else
      if (GestureDetector.active) 
        modeWidth=AppConfig.backgroundImage.getWidth();
      else
        modeWidth=0;
  }
  
  /**
   * Check whether the current text fits inside the visible drawing area.
   *
   * @return true if the full text can be displayed without truncation
   */
  private boolean fitsVisible()
  {
    // The whole text is measured, not the window; callers use this to decide whether the window
    // grows or slides.
    if (AppConfig.mainApp.painter.measureWidth(textBytes,0,textBytes.length)<=visibleWidth) return true;
    else return false;
  }
  
  /**
   * Recalculate the position of the drawing cursor.
   * The X position depends on text direction (RTL/LTR).
   */
  private void updateCursorPos()
  {
    if (rightToLeft)
      cursorX=x+textAreaWidth+edgeHalfWidth;
    else
      cursorX=x+arrowWidth+gap+edgeHalfWidth;
    // With paintCursor's height of lineHeight-4 this leaves 2 pixels above and below; lineHeight
    // 20 draws from y+2 to y+18.
    cursorY=(y)+2;
  }
  
  /**
   * Load images used for the layout's borders and edges
   * according to the current font size setting.
   */
  public final void loadImages()
  {
    leftEdge=(AppConfig.fontSize!=2)? AppConfig.mainApp.painter.loadImage(AppConfig.cnPath+"mth.s/mth.tbt"):
        AppConfig.mainApp.painter.loadImage(AppConfig.cnPath+"mth.b/mth.tbt");
    edgeTile=(AppConfig.fontSize!=2)? AppConfig.mainApp.painter.loadImage(AppConfig.cnPath+"mth.s/mth.tbts"):
        AppConfig.mainApp.painter.loadImage(AppConfig.cnPath+"mth.b/mth.tbts");
    imageHeight=leftEdge.getHeight();
    // The layout is exactly as tall as the border image.
    lineHeight=imageHeight;
    // Integer division: a tile 13 pixels wide gives 6.
    edgeHalfWidth=edgeTile.getWidth()/2;
    edgeHeight=edgeTile.getHeight();
  }
  
  /**
   * Build a background bitmap that will be used
   * as the base layer for the text area.
   * <p>
   * The image is drawn using the left border
   * image and filled with the layout color.
   */
  private void buildBackground()
  {
    background=null;
    // Image.createImage throws for a non-positive size, so width must exceed
    // 2*edgeHalfWidth+gap+arrowWidth.
    background=Image.createImage(textAreaWidth,(lineHeight));
    Graphics g=background.getGraphics();
    g.setColor(ListScreen.fillColor);
    g.fillRect(0,0, textAreaWidth, lineHeight);
    AppConfig.mainApp.painter.drawTiled(g,leftEdge,textAreaWidth,imageHeight,0,0);
  }
  
  /**
   * Update the cursor X position based on the
   * currently rendered text segment.
   * <p>
   * The method calculates the visible width between
   * the start offset and the cursor position and
   * updates cursorX accordingly.
   */
  private void updateSegmentWidth()
  {
    if (rightToLeft)
    {
    	segmentWidth=AppConfig.mainApp.painter.measureWidth(textBytes,startOffset,cursorIndex);
      // In right-to-left layout the cursor is measured from the right edge: textX 10, visibleWidth
      // 150 and a segment of 40 give cursorX 120; left-to-right gives 50.
      cursorX=textX+visibleWidth-segmentWidth;
    }
    else
    {
    	segmentWidth=AppConfig.mainApp.painter.measureWidth(textBytes,startOffset,cursorIndex);
      cursorX=textX+segmentWidth;
    }
  }
  
  /**
   * Convert the internal StringBuffer text
   * into a byte array for rendering.
   *
   * @return the text encoded as a byte array
   */
  private byte[] toBytes()
  {
    byte a[]=new byte[textBuilder.length()];
    int arraySize=a.length;
    // Each char is truncated to its low 8 bits; reset and setText widen bytes with (char) casts,
    // and this cast restores the same byte values.
    for (int i=0; i<arraySize; i++) a[i]=(byte)textBuilder.charAt(i);
    return a;
  }
  /**
   * Update the portion of the text
   * that will be visible inside the layout.
   */
  private void updateVisibleBytes()
  {
    visibleBytes=null;
    visibleBytes=new byte[endOffset-startOffset];
    // Requires startOffset <= endOffset <= textBytes.length, or arraycopy throws; an empty window
    // gives a zero-length array, which paint skips.
    System.arraycopy(textBytes,startOffset,visibleBytes,0,visibleBytes.length);
  }
  
  /**
   * Draw the border rectangle around the layout.
   *
   * @param g graphics context used for drawing
   */
  public final void drawBorder(Graphics g)
  {
    g.setColor(ListScreen.markerColor);
    g.setStrokeStyle(Graphics.SOLID);
    g.setColor(ListScreen.spacing);
    g.fillRect(x,y,width,lineHeight);
    g.setColor(ListScreen.markerColor);
    g.drawRect(x,y,width,lineHeight);
  }
  
  /**
   * Draw the visual edges and background
   * of the text input layout.
   *
   * <p>
   * This method draws:
   * the background bitmap, left and right border images.
   * </p>
   * <p>
   * The drawing order depends on the layout
   * direction (RTL vs LTR).
   * </p>
   *
   * @param g graphics context used for drawing
   */
  public final void drawEdges(Graphics g)
  {
    if (bordered && ! rightToLeft)
    {
      g.drawImage(background,x+edgeHalfWidth+arrowWidth+gap,y,0);
      // Only the left half of edgeTile shows here; the opposite end draws the tile 2*edgeHalfWidth
      // from the edge and clips to the last half, showing its right half.
      g.clipRect(x+gap+arrowWidth,y,edgeHalfWidth,edgeHeight);
      g.drawImage(edgeTile,x+gap+arrowWidth,y,0);
      // clipRect intersects with the current clip, so the clip is reset to the full screen before
      // the second edge; two disjoint clips would leave nothing visible.
      g.setClip(0,0, AppConfig.screenWidth, AppConfig.screenHeight);
      g.clipRect(x+width-edgeHalfWidth, y,edgeHalfWidth,edgeHeight);
      g.drawImage(edgeTile,x+width-2*edgeHalfWidth,y,0);
      g.setClip(0,0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
    else
    {
      g.drawImage(background,x+edgeHalfWidth,y,0);
      g.clipRect(x,y,edgeHalfWidth,edgeHeight);
      g.drawImage(edgeTile,x,y,0);
      g.setClip(0,0, AppConfig.screenWidth, AppConfig.screenHeight);
      g.clipRect(x+width-edgeHalfWidth-arrowWidth-gap,y,edgeHalfWidth,edgeHeight);
      g.drawImage(edgeTile,x+width-2*edgeHalfWidth-gap-arrowWidth,y,0);
      g.setClip(0,0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
  }
  
  /**
   * Draw the text label displayed on the arrow side.
   * The label position differs depending on text direction.
   *
   * @param g graphics context
   */
  public final void drawArrowLabel(Graphics g)
  {
    int dx,dy;
    if (rightToLeft)
    {
      dx=x+width-arrowWidth;
      // The label is centred vertically in the header height.
      dy=(ScreenRenderer2.headerHeight-AppConfig.mainApp.textScreen.lineHeight)/2;
      AppConfig.mainApp.textScreen.setGraphics(g);
      AppConfig.mainApp.textScreen.setMaxLines(1);
      AppConfig.mainApp.textScreen.setText(rightLabel);
    }
    else
    {
      dx=x;
      dy=(ScreenRenderer2.headerHeight-AppConfig.mainApp.textScreen.lineHeight)/2;
      AppConfig.mainApp.textScreen.setGraphics(g);
      AppConfig.mainApp.textScreen.setMaxLines(1);
      AppConfig.mainApp.textScreen.setText(leftLabel);
    }
    AppConfig.mainApp.textScreen.setStartIndex(arrowWidth);
    AppConfig.mainApp.textScreen.setDisplayParams(dx,dy);
    boolean temp=AppConfig.fullScreen;
    // The global flag is swapped only around this draw and restored, so other screens keep their
    // own value.
    AppConfig.fullScreen=rightToLeft;
    AppConfig.mainApp.textScreen.draw();
    AppConfig.fullScreen=temp;
  }
  
  /**
   * Adjust the visible text window so that the text
   * between the start and end offsets fills the available width.
   * <p>
   * Start and end offsets are recalculated
   * based on available width.
   */
  private void adjustOffsets()
  {
    startOffset=offsets[0];
    endOffset=offsets[1];
    cursorIndex=offsets[2];
    segmentWidth=AppConfig.mainApp.painter.measureWidth(textBytes,startOffset,endOffset);
    // The saved window is widened to the left until it fills visibleWidth or reaches offset 0, so
    // it may end one character wider; paint clips to visibleWidth.
    if (segmentWidth<visibleWidth)
    {
      while (segmentWidth<visibleWidth && startOffset>0)
      {
        startOffset--;
        segmentWidth=AppConfig.mainApp.painter.measureWidth(textBytes,startOffset,endOffset);
      }
    }
    else
    {
      // Characters are dropped from the left until the segment fits, keeping endOffset fixed.
      while (segmentWidth>visibleWidth)
      {
        startOffset++;
        segmentWidth=AppConfig.mainApp.painter.measureWidth(textBytes,startOffset,endOffset);
      }
    }
  }
  
  /**
   * Process the current text buffer through
   * the character shaper before rendering.
   */
  private void processText()
  {
    processor.transform(textBytes, textBytes.length);
  }
  
  /**
   * Set the position and size of the layout.
   *
   * @param x x position
   * @param y y position
   * @param width layout width
   */
  public final void setBounds(int x, int y, int width)
  {
    this.x=x;
    this.y=y;
    this.width=width;
  }

  /**
   * Return the raw text bytes
   * currently stored in the layout buffer.
   */
  public final byte[] getTextBytes()
  {
	return textBytes;
  }

  /**
   * Return the line height used by the layout.
   */
  public final int getLineHeight()
  {
	return lineHeight;
  }

  /**
   * Return the X position where text drawing begins.
   */
  public final int getTextX()
  {
	return textX;
  }
  
  /**
   * Initialize the layout and prepare
   * all internal rendering resources.
   *
   * @param canvas    drawing canvas
   * @param x         x position
   * @param y         y position
   * @param width     width of the layout
   * @param showborder whether the border is drawn
   * @param isRtl     true if layout is right-to-left
   */
  public final void init(Canvas canvas,int x, int y,int width, boolean showborder, boolean isRtl)
  {
    iconX=4;
    // An existing buffer is kept so text survives re-initialisation.
    if (textBuilder==null) textBuilder=new StringBuffer();
    this.x=x;
    this.y=y;
    this.width=width;
    bordered=showborder;
    if (showborder)
    {
      if (isRtl) arrowWidth=AppConfig.mainApp.painter.measureWidth(rightLabel,0,rightLabel.length);
      else       arrowWidth=AppConfig.mainApp.painter.measureWidth(leftLabel,0,leftLabel.length);
    }
    else arrowWidth=0;
    this.canvas=canvas;
    rightToLeft=isRtl;
    // Widths here use the current showMode; a later setMode takes effect only after the next init
    // or reset.
    updateModeWidth();
    // Width of 200, edgeHalfWidth 6, gap 5 and arrowWidth 30 gives 200-12-5-30=153; edgeHalfWidth
    // comes from loadImages, which must run before this.
    textAreaWidth = width - 2 * edgeHalfWidth - gap - arrowWidth;
    visibleWidth = textAreaWidth;
    if (showMode) visibleWidth = textAreaWidth - modeWidth;
    if (rightToLeft)
    {
      textX=this.x+edgeHalfWidth;
      if (showMode) textX+=modeWidth;
    }
    else if (!rightToLeft)
      textX=this.x+arrowWidth+edgeHalfWidth+gap;
    buildBackground();
    if(GestureDetector.active)
    {
    	iconY = ((lineHeight-AppConfig.backgroundImage.getHeight())/2) + y;
    	if (rightToLeft) iconX=x+edgeHalfWidth;
    	else if (!rightToLeft)
    		iconX=x+width-modeWidth-edgeHalfWidth;
    }
    updateCursorPos();
  }
  
  /**
   * Set the current input mode label.
   *
   * @param mode input mode identifier
   * @return the selected mode
   */
  public final int setMode(byte mode)
  {
    this.mode=mode;
    showMode=true;
    // Modes 1 to 3 hide the mode icon; any other value shows it.
    switch (mode)
    {
      case 1:
        showMode=false;
        break;
      case 2:
        showMode=false;
        break;
      case 3:
        showMode=false;
        break;
    }
    return this.mode;
  }
  
  /**
   * Reload the images, reinitialize the layout
   * and restore the current text into it.
   */
  public final void reset()
  {
    // textBytes is kept because clearText drops it; it is replayed into a new buffer after init.
    byte[] temp=textBytes;
    // The window is saved before clearText zeroes it; the cursor slot takes endOffset, so
    // adjustOffsets puts the cursor at the window's end.
    offsets=new int[3];
    offsets[0]=startOffset;
    offsets[1]=endOffset;
    offsets[2]=endOffset;
    // Images are reloaded so a font size change picks the other image set and init recomputes all
    // widths from them.
    loadImages();
    clearText();
    init(canvas,x,y,width,bordered,rightToLeft);
    clearText();
    if (temp!=null && temp.length>0)
    {
      textBuilder=new StringBuffer();
      cursorIndex=temp.length;
      for (int i=0; i<temp.length; i++)
        textBuilder.append((char)temp[i]);
      textBytes=null;
      textBytes=toBytes();
      adjustOffsets();
      updateVisibleBytes();
    }
    updateSegmentWidth(); 
  }
  
  /**
   * Check whether a screen point
   * is inside the layout bounds.
   *
   * @param x screen x coordinate
   * @param y screen y coordinate
   * @return true if the point lies inside the layout
   */
  public final boolean contains(int x, int y)
  {
    boolean bol=false;
    if (bordered)
    {
      // Bounds are strict, so points on the edge return false.
      if(((rightToLeft && x>this.x && y>this.y && x<this.x+width && y<this.y+lineHeight) || (!rightToLeft && x>this.x+arrowWidth && y>this.y && x<this.x+width && y<this.y+lineHeight))) bol=true;
    }
    else
    {
      if(x>this.x && x<this.x+width &&
         y>this.y && y<this.y+lineHeight) bol=true;
    }
    return bol;
  }
  
  /**
   * Replace the layout's text with the given bytes.
   *
   * @param text byte array representing text
   * @return true if text was inserted
   */
  public final boolean setText(byte[] text)
  {
    clearText();
    boolean bol=false;
    if (text!=null && text.length>0)
    {
      textBuilder=new StringBuffer();
      for (int i=0; i<text.length; i++) textBuilder.append((char)text[i]);
      textBytes=null;
      textBytes=toBytes();
      endOffset=textBytes.length;
      cursorIndex=endOffset;
      updateVisibleBytes();
      updateSegmentWidth();
      bol=true;
    }
    return bol;
  }
  
  /**
   * Paint the complete layout including:
   * borders, background, text and mode label.
   *
   * @param gr graphics context used for drawing
   */
  public final void paint(Graphics gr)
  {
    if (bordered) drawBorder(gr);
    drawEdges(gr);
    if (bordered) drawArrowLabel(gr);
    if(GestureDetector.active)
        gr.drawImage(AppConfig.backgroundImage,iconX,iconY,0);
    else
    {
    switch (mode)
    {
      case 1:
        keyBar.setInputMode((byte)1);
        break;
      case 2:
        keyBar.setInputMode((byte)2);
        break;
      case 3:
        keyBar.setInputMode((byte)0);
        break;
      case 4:
        keyBar.setInputMode((byte)2);
        switch (keyBar.getInputMode())
        {
          case 1:
            keyBar.setInputMode((byte)1);
            break;
          case 2:
            keyBar.setInputMode((byte)2);
            break;
        }
        break;
      case 5:
        keyBar.setInputMode((byte)0);
        switch (keyBar.getInputMode())
        {
          case 0:
            keyBar.setInputMode((byte)0);
            break;
          case 1:
            keyBar.setInputMode((byte)1);
            break;
        }
        break;
      case 6:
        switch (keyBar.getInputMode()%2)
        {
          case 0:
            keyBar.setInputMode((byte)0);
            break;
          case 2:
            keyBar.setInputMode((byte)2);
            break;
        }
        break;
      case 7:
        switch (keyBar.getInputMode())
        {
          case 0:
            keyBar.setInputMode((byte)0);
            break;
          case 1:
            keyBar.setInputMode((byte)1);
            break;
          case 2:
            keyBar.setInputMode((byte)2);
            break;
        }
        break;
    }
    gr.setColor(ListScreen.accentColor);
    int dx,dy;
    if (showMode)
    {
      // Input modes other than 0, 1 and 2 keep the previously chosen icon.
      switch (AppConfig.mainApp.alertScreen.getInputMode())
      {
        case 0:
          modeIcon=labelC;
          break;
        case 1:
          modeIcon=labelA;
          break;
        case 2:
          modeIcon=labelB;
          break;
      }
      if (rightToLeft)
      {
        dx=x+edgeHalfWidth;
        dy=(lineHeight-renderer.lineHeight)/2+y;
      }
      else
      {
        dx=x+width-modeWidth-edgeHalfWidth;
        dy=(lineHeight-renderer.lineHeight)/2+y;
      }
      renderer.setGraphics(gr);
      renderer.setStartIndex(modeWidth);
      boolean temp=AppConfig.fullScreen;
      AppConfig.fullScreen=true;
      renderer.setText(modeIcon);
      renderer.setDisplayParams(dx,dy);
      renderer.draw();
      AppConfig.fullScreen=temp;
      }
    }

    // Borders and mode icon are already painted, so an empty field still shows its frame.
    if (visibleBytes==null || visibleBytes.length<=0) return;
    renderer.setGraphics(gr);
    renderer.setStartIndex(visibleWidth);
    if (scrollPos>textBuilder.length()) scrollPos=cursorIndex;
    renderer.setText(visibleBytes);
    // cursorY is y+2, so the text starts at y in right-to-left layout and at y+1 in left-to-right
    // layout.
    if (rightToLeft) renderer.setDisplayParams(textX, cursorY-2);
    else if (!rightToLeft) renderer.setDisplayParams(textX, cursorY-1);
    boolean temp=AppConfig.fullScreen;
    AppConfig.fullScreen=rightToLeft;
    // Text is clipped to visibleWidth so a window wider than the field, as adjustOffsets can
    // leave, does not spill over the border.
    if(rightToLeft)
      gr.clipRect(x+modeWidth+edgeHalfWidth, y,visibleWidth,lineHeight);
    else
      gr.clipRect(x+arrowWidth+edgeHalfWidth+gap, y,visibleWidth,lineHeight);
    renderer.draw();
    gr.setClip(0,0, AppConfig.screenWidth, AppConfig.screenHeight);
    AppConfig.fullScreen=temp;
  }
  
  /**
   * Paint the blinking cursor.
   * Cursor visibility is controlled
   * by the SoftKeyBar blink state.
   *
   * @param gr graphics context
   */
  public final void paintCursor(Graphics gr)
  {
    if (keyBar.isBlinkOn())
    {
      gr.setStrokeStyle(Graphics.SOLID);
      gr.setColor(ListScreen.accentColor);
      gr.drawLine(cursorX, cursorY, cursorX, cursorY+(lineHeight-4));
    }
  }
  
  /**
   * Insert a character into the text buffer
   * at the current cursor position.
   *
   * @param key      key code or raw character
   * @param askValue true if key is the raw character, false to map it through the keypad
   * @return true if the character was inserted
   */
  public final boolean insertChar(int key, boolean askValue)
  {
    // Blinking stops during the edit and restarts on every return path, so the cursor is never
    // drawn mid-update.
    keyBar.stopBlink();
    // The limit applies to the cursor position, not the text length, because some inserts leave
    // the cursor where it is.
    if (cursorIndex>1023)
    {
      keyBar.startBlink();
      return false;
    }
    char chchar;
    if (askValue) chchar=(char)key;
    else          chchar=keyBar.getChar(key);
    // The low byte of the char is taken and mapped to 0..255 below, so (byte)0xE1, which is -31,
    // becomes 225; a low byte of -32 is rejected without inserting anything.
    int value=(int)(byte)chchar;
    if ((byte)chchar==-32)
    {
      keyBar.startBlink();
      return false;
    }
    value=(value<0)? (int)(byte)chchar+256: (int)(byte)chchar;
    // A character in these ranges, typed while the layout is left-to-right, is inserted without
    // advancing cursorIndex, so the next such character lands before it; the following branch does
    // the same for its ranges in right-to-left layout.
    if (((value>=0 && value<=118) || (value>=225 && value<=232)) && !rightToLeft)
    {
      textBuilder.insert(cursorIndex,chchar);
      textBytes=null;
      // toBytes rebuilds textBytes from textBuilder, so processText must follow every rebuild or
      // the rendered bytes would be unshaped.
      textBytes=toBytes();
      processText();
      if (fitsVisible()) endOffset++;
    }
    else if (((value>=119 && value<=170) || (value>=171 && value<=190)) && rightToLeft)
    {
      textBuilder.insert(cursorIndex,chchar);
      textBytes=null;
      textBytes=toBytes();
      processText();
      if (fitsVisible()) endOffset++;
    }
    else
    {
      // Every other character advances the cursor; when the text no longer fits, the window slides
      // right by one so it keeps its width.
      textBuilder.insert(cursorIndex,chchar);
      cursorIndex++;
      textBytes=null;
      textBytes=toBytes();
      processText();
      if (fitsVisible()) endOffset++;
      else
      {
        startOffset++;
        endOffset++;
      }
    }
    updateVisibleBytes();
    updateSegmentWidth();
    keyBar.startBlink();
    return true;
  }
  
  /**
   * Delete the character before the cursor.
   *
   * @return true if a character was deleted
   */
  public final boolean deleteChar()
  {
    keyBar.stopBlink();
    // Nothing is deleted when the cursor is at the start or the window is empty.
    if (cursorIndex==0 || endOffset==0)
    {
      keyBar.startBlink();
      return false;
    }
    textBuilder.delete(cursorIndex-1,cursorIndex);
    cursorIndex--;
    textBytes=null;
    textBytes=toBytes();
    processText();
    // When the text still overflows and hidden text lies to the left, the window slides left by
    // one; otherwise it shrinks from the right.
    if (!fitsVisible() && startOffset>0)
    {
      endOffset--;
      startOffset--;
    }
    else endOffset--;
    updateVisibleBytes();
    updateSegmentWidth();
    keyBar.startBlink();
    return true;
  }
  
  /**
   * Clear all text content
   * and reset cursor and offsets.
   */
  public final void clearText()
  {
    textBytes=null;
    visibleBytes=null;
    textBuilder=null;
    textBuilder=new StringBuffer();
    scrollPos=cursorIndex=startOffset=endOffset=0;
    updateCursorPos();
  }
  
  /**
   * Move the cursor forward
   * depending on text direction.
   *
   * @return true if the cursor moved
   */
  public final boolean moveCursorForward()
  {
    keyBar.stopBlink();
    if ((rightToLeft && cursorIndex<textBuilder.length()) ||
        (!rightToLeft && cursorIndex>0))
    {
      // In right-to-left layout forward means a higher index; in left-to-right it means a lower
      // one.
      if (rightToLeft)
      {
        // At the window edge the window slides by one so the cursor stays visible and the width is
        // unchanged.
        if (cursorIndex==endOffset)
        {
          endOffset++;
          startOffset++;
        }
        cursorIndex++;
        updateSegmentWidth();
        visibleBytes=new byte[endOffset-startOffset];
        System.arraycopy(textBytes, startOffset,visibleBytes,0, visibleBytes.length);
      }
      else
      {
        if (cursorIndex==startOffset)
        {
          startOffset--;
          endOffset--;
        }
        cursorIndex--;
        updateSegmentWidth();
        visibleBytes=new byte[endOffset-startOffset];
        System.arraycopy(textBytes,startOffset,visibleBytes,0, visibleBytes.length);
      }
      keyBar.startBlink();
      return true;
    }
    else
    {
      keyBar.startBlink();
      return false;
    }
  }
  
  /**
   * Move the cursor backward
   * depending on text direction.
   *
   * @return true if the cursor moved
   */
  public final boolean moveCursorBack()
  {
    keyBar.stopBlink();
    if ((rightToLeft && cursorIndex>0) ||
        (!rightToLeft && cursorIndex<textBuilder.length()))
    {
      if (rightToLeft)
      {
        // Same sliding rule as moving forward, mirrored for the other direction.
        if (cursorIndex==startOffset)
        {
          startOffset--;
          endOffset--;
        }
        cursorIndex--;
        updateSegmentWidth();
        visibleBytes=new byte[endOffset-startOffset];
        System.arraycopy(textBytes,startOffset,visibleBytes,0, visibleBytes.length);
      }
      else
      {
        if (cursorIndex==endOffset)
        {
          endOffset++;
          startOffset++;
        }
        cursorIndex++;
        updateSegmentWidth();
        visibleBytes=new byte[endOffset-startOffset];
        System.arraycopy(textBytes,startOffset,visibleBytes,0, visibleBytes.length);
      }
      keyBar.startBlink();
      return true;
    }
    else
    {
      keyBar.startBlink();
      return false;
    }
  }

  /**
   * Construct a new layout instance
   * and initialize required rendering components.
   */
  public ExitScreen()
  {
    // Images are loaded here so edgeHalfWidth and lineHeight are ready before init uses them.
    renderer=AppConfig.mainApp.textScreen;
    processor=new CharShaper();
    keyBar=AppConfig.mainApp.alertScreen;
    loadImages();
  }
}
