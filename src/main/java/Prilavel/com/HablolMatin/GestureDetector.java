package Prilavel.com.HablolMatin;

// a tool for determining user pointer moves and presses
public final class GestureDetector
{
	public static boolean active = false;
	// positions above this belong to the top zone
	int zoneLeft = 0;
	// width of the left and right corner regions in the bottom zone
	int cornerSize = 0;
	// height of the bottom zone
	int zoneRight = 0;
	// width of the middle region in the bottom zone
	int centerSize = 0;
	// horizontal positions below this count as near the edge
	int edgeLimit = 0;
	private int startX = -1;
	private int startY = -1;
	private int endX = -1;
	private int endY = -1;
	int screenSize;
	int totalSize;
	// minimum drag distance for a move to count as a swipe
	int swipeThreshold;
	boolean swiped;
	public final byte detectGesture()
	{
		if (startX != -1 && startY != -1 && endX != -1 && endY != -1 && screenSize != 0 && totalSize != 0)
		{
			if (startX == endX && startY == endY)
			{
				int ttPos = endX;

				//determine what area of the screen the pointer is in
				switch (zoneOf(endY))
				{
					case 1: // top area
						{
							return 10;
						}
					case 2: // content area
						{
							// if the user taps near the edge
							if (isNearEdge(ttPos))
							{
								return 26;
							}
							// plain tap
							return 20;
						}
					case 3: // bottom area
						{
							switch (zoneOfPoint(endX, endX))
							{
								case 1: // left area
									return 31;
								case 2: // middle area
									return 32;
								case 3: // right area
									return 33;
								default:
									return 30;
							}
						}
					default:
						{
							return 0;
						}
				}
			}
			else // dragging event
			{
				int ttXPos = startX;
				int ttYPos = startY;
				int ttYEnd = endY;
				int tttXPos = endX;
				byte ttFrom = zoneOf(startY);
				byte ttTo = zoneOf(endY);

				// a drag that starts and ends in the content area
				if (ttFrom == 2 && ttTo == 2)
				{
					if (isNearEdge(ttXPos))
					{
						return 26;
					}

					int deltaX = tttXPos - ttXPos;
					int deltaY = ttYEnd - ttYPos;
					// the drag distance must exceed the threshold
					if (deltaX * deltaX + deltaY * deltaY > swipeThreshold * swipeThreshold)
					{
						// continue the gesture from the current point
						startX = endX;
						startY = endY;

						int slope = 0;
						if (deltaX != 0)
						{
							slope = ((deltaY * 100) / deltaX);
							if (slope < 0)
							{
								slope = -slope;
							}
						}
						else
						{
							slope = Integer.MAX_VALUE;
						}
						// mostly horizontal (ratio below 0.58)
						if (slope < 58)
						{
							// swipe to left or right side
							swiped = true;
							// rightward swipe
							if (tttXPos > ttXPos)
							{
								return 22;
							}
							// leftward swipe
							return 24;
						}
						else if (slope < 172) // diagonal (ratio below 1.72)
						{
							return 25;
						}
						// swipe to up or down side
						swiped = true;
						// downward swipe
						if (endY > ttYPos)
						{
							return 21;
						}
						// upward swipe
						return 23;
					}
					return 20;
				}

				// a drag that stays within the bottom area
				if (ttFrom == 3 && ttTo == 3)
				{
					switch (zoneOfPoint(startX, endX))
					{
						case 1: // left area
							return 31;
						case 2: // middle area
							return 32;
						case 3: // right area
							return 33;
						default:
							return 30;
					}
				}
			}
		}
		return 0;
	}
	private byte zoneOf(int screenPos)
	{
		if (screenPos < zoneLeft)
		{
			// near the top area of screen
			return 1;
		}
		if (screenPos > (totalSize - zoneRight))
		{
			// somewhere around the bottom area
			return 3;
		}
		// somewhere around middle of screen
		return 2;
	}
	private byte zoneOfPoint(int screenX, int screenY)
	{
		// only when corner or middle regions are configured
		if (cornerSize > 0 || centerSize > 0)
		{
			// width of the corner regions
			int bottomOffset = cornerSize;
			// pixel offset where the middle region begins
			int centerStart = (screenSize / 2) - (centerSize / 2);
			// pixel offset where the middle region ends
			int centerEnd = centerStart + centerSize;
			// pixel offset where the right region begins
			int bottomStart = screenSize - bottomOffset;
			// right region
			if (screenX >= bottomStart && screenY >= bottomStart)
			{
				return 3;
			}
			// left region
			if (screenX <= bottomOffset && screenY <= bottomOffset)
			{
				return 1;
			}
			// middle region
			if (screenX >= centerStart && screenX <= centerEnd
			&& screenY >= centerStart && screenY <= centerEnd)
			{
				return 2;
			}
		}
		// outside the known regions
		return 0;
	}

	// true when the position lies before the edge limit
	private boolean isNearEdge(int screenX)
	{
		if (screenX < edgeLimit)
		{
			return true;
		}
		return false;
	}

	public final void setStartPoint(int x, int y)
	{
		// negative coordinates are stored as -1
		startX = (x >= 0 ? x : -1);
		startY = (y >= 0 ? y : -1);
		swiped = false;
	}

	public final void setEndPoint(int x, int y)
	{
		// negative coordinates are stored as -1
		endX = (x >= 0 ? x : -1);
		endY = (y >= 0 ? y : -1);
	}

	public final void updateEndPoint(int x, int y)
	{
		// negative coordinates are stored as -1
		endX = (x >= 0 ? x : -1);
		endY = (y >= 0 ? y : -1);
	}
}
