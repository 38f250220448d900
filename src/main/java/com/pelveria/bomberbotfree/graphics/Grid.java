package com.pelveria.bomberbotfree.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A Drawable is a flat grid of vertices in the XY plane (z = 0). The grid has
 * width*height vertices. The vertices are stored in a FloatBuffer. Each vertex
 * may also optionally be assigned a color. Drawables are drawn as
 * GL_TRIANGLES.
 */
public class Grid {
	// ---------------------------------------------------------------
	// //
	// Data
	// //
	// ---------------------------------------------------------------

	private int resourceID;
	private int textureName;

	/**
	 * The width and height, respectively, of the grid.
	 */
	private int mW;
	private int mH;

	/**
	 * The number of triangle indices.
	 */
	private int mIndexCount;

	/**
	 * The texture coordinates.
	 */
	private Buffer mTexCoordBuffer;

	private FloatBuffer mFloatTexCoordBuffer;

	/**
	 * The vertex colors. Optional.
	 */
	private Buffer mColorBuffer;

	private FloatBuffer mFloatColorBuffer;

	/**
	 * Whether hardware buffers are used to render this Grid.
	 */
	private boolean mUseHardwareBuffers;

	/**
	 * Triangle indices, two triangles per grid quad.
	 */
	private CharBuffer mIndexBuffer;
	private boolean sharedVertexBuffer;

	/**
	 * Hardware cache index -- used in the drawing method.
	 */
	private int mVertBufferIndex;
	private int mColorBufferIndex;
	private int mIndexBufferIndex;
	private int mTextureCoordBufferIndex;
	private Buffer mVertexBuffer;
	private FloatBuffer mFloatVertexBuffer;
	private int mCoordinateSize;

	private int mCoordinateType;
	private boolean useColorBuffer;

	// ---------------------------------------------------------------
	// //
	// Constructor
	// //
	// ---------------------------------------------------------------

	/**
	 * Create a new instance of a Drawable, a 2D grid of vertices.
	 * 
	 * @param w
	 *            the number of columns in the grid. Must be at least 0 and less
	 *            than 2^16.
	 * @param h
	 *            the number of rows in the grid. Must be at least 0 and less
	 *            than 2^16.
	 * @param hasColorBuffer
	 *            set to true in order to associate a color with each vertex.
	 */
	public Grid(int w, int h, boolean hasColorBuffer) {
		// Indices are stored as 16-bit chars and drawn as GL_UNSIGNED_SHORT. The vertex count must
		// therefore stay under 65536 so every index fits.
		if (w < 0 || w >= 65536) {
			throw new IllegalArgumentException("vertsAcross");
		}
		if (h < 0 || h >= 65536) {
			throw new IllegalArgumentException("vertsDown");
		}
		if (w * h >= 65536) {
			throw new IllegalArgumentException(
					"vertsAcross * vertsDown >= 65536");
		}
		// Each grid keeps its own flag, which draw and generateHardwareBuffers read.
		useColorBuffer = hasColorBuffer;
		mUseHardwareBuffers = false;
		this.mW = w;
		this.mH = h;
		int size = mW * mH;

		// initialize the three buffers for this object
		mFloatVertexBuffer = ByteBuffer.allocateDirect(4 * 3 * size)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mFloatTexCoordBuffer = ByteBuffer.allocateDirect(4 * 2 * size)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mFloatColorBuffer = ByteBuffer.allocateDirect(4 * 4 * size)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		// assign the buffers to the global variables
		mVertexBuffer = mFloatVertexBuffer;
		mTexCoordBuffer = mFloatTexCoordBuffer;
		mColorBuffer = mFloatColorBuffer;
		// Bytes per float. It turns buffer capacities, counted in floats, into byte sizes for
		// glBufferData.
		mCoordinateSize = 4;
		mCoordinateType = GL11.GL_FLOAT;

		// only use the color buffer if flagged in constructor
		if (!useColorBuffer) {
			mFloatColorBuffer = null;
			mColorBuffer = null;
		}

		// fill index buffer for the triangles
		int quadW = mW - 1;
		int quadH = mH - 1;
		int quadCount = quadW * quadH;
		int indexCount = quadCount * 6;
		mIndexCount = indexCount;
		mIndexBuffer = ByteBuffer.allocateDirect(2 * mIndexCount)
				.order(ByteOrder.nativeOrder()).asCharBuffer();

		/*
		 * Initialize triangle list index array.
		 * Write out the onscreen quad list as a list of triangles
		 */
		int i = 0;
		for (int y = 0; y < quadH; y++) {
			for (int x = 0; x < quadW; x++) {
				// a and b are the corners of row y; c and d are the corners of row y+1. The quad
				// is split into triangles abc and bcd.
				char a = (char) (y * mW + x);
				char b = (char) (y * mW + x + 1);
				char c = (char) ((y + 1) * mW + x);
				char d = (char) ((y + 1) * mW + x + 1);
				mIndexBuffer.put(i++, a);
				mIndexBuffer.put(i++, b);
				mIndexBuffer.put(i++, c);

				mIndexBuffer.put(i++, b);
				mIndexBuffer.put(i++, c);
				mIndexBuffer.put(i++, d);
			}
		}
		mVertBufferIndex = 0;

	}

	// ---------------------------------------------------------------
	// //
	// Public methods
	// //
	// ---------------------------------------------------------------

	/**
	 * Set a given vertex and its associated texture coordinate.
	 * 
	 * @param i
	 *            the "column" (x) index of the vertex. Must be within the
	 *            range of 0 to vertsAcross - 1.
	 * @param j
	 *            the "row" (y) index of the vertex. Must be within the range
	 *            from 0 to vertsDown - 1.
	 * @param x
	 *            the vertex's x-coordinate.
	 * @param y
	 *            the vertex's y-coordinate.
	 * @param z
	 *            the vertex's z-coordinate.
	 * @param u
	 *            the texture's x-coordinate.
	 * @param v
	 *            the texture's y-coordinate.
	 * @param color
	 *            the vertex's color, with values ranging from zero to one.
	 */
	public void set(int i, int j, float x, float y, float z, float u, float v,
			float color[]) {
		if (0 > i || i >= mW) {
			throw new IllegalArgumentException("i");
		}
		if (0 > j || j >= mH) {
			throw new IllegalArgumentException("j");
		}

		// Row-major slot. Example: with mW 2, (1,1) is slot 3, which is float 9 for position, 6
		// for texture and 12 for colour.
		int index = mW * j + i;

		int posIndex = index * 3;
		int texIndex = index * 2;
		int colorIndex = index * 4;

		mFloatVertexBuffer.put(posIndex++, x);
		mFloatVertexBuffer.put(posIndex++, y);
		mFloatVertexBuffer.put(posIndex++, z);

		mFloatTexCoordBuffer.put(texIndex++, u);
		mFloatTexCoordBuffer.put(texIndex++, v);

		// A null colour leaves the stored colour unchanged.
		if (color != null) {
			mFloatColorBuffer.put(colorIndex++, color[0]);
			mFloatColorBuffer.put(colorIndex++, color[1]);
			mFloatColorBuffer.put(colorIndex++, color[2]);
			mFloatColorBuffer.put(colorIndex++, color[3]);
		}

	}

	// Needed for the sprite...
	public void setVertexBuffer(Buffer vb) {
		// After this, generateHardwareBuffers neither creates nor deletes a vertex VBO. The id
		// must be supplied through setVertexBufferIndex, and set() can no longer write positions.
		mVertexBuffer = vb;
		sharedVertexBuffer = true;
		mFloatVertexBuffer = null;
	}

	// Needed for the sprite...
	public void setVertexBufferIndex(int vbi) {
		mVertBufferIndex = vbi;
	}

	/**
	 * Draw the Drawable to the given GL10 graphics context.
	 * 
	 * @param gl
	 *            the OpenGL ES graphics context used for drawing.
	 * @param useTexture
	 *            whether texture coordinates are supplied.
	 */
	public void draw(GL10 gl, boolean useTexture) {

		if (!mUseHardwareBuffers) {
			// Client-side arrays are used until generateHardwareBuffers succeeds.
			gl.glVertexPointer(3, mCoordinateType, 0, mVertexBuffer);
			if (useTexture)
				gl.glTexCoordPointer(2, mCoordinateType, 0, mTexCoordBuffer);
			if (useColorBuffer)
				gl.glColorPointer(4, mCoordinateType, 0, mColorBuffer);

			gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount,
					GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

		}

		else {
			// This cast holds because hardware buffers are enabled only when the context was a
			// GL11.
			GL11 gl11 = (GL11) gl;

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
			// With a buffer bound, the pointer argument is a byte offset into it.
			gl11.glVertexPointer(3, mCoordinateType, 0, 0);

			if (useTexture) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTextureCoordBufferIndex);
				gl11.glTexCoordPointer(2, mCoordinateType, 0, 0);
			}

			if (useColorBuffer) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mColorBufferIndex);
				gl11.glColorPointer(4, mCoordinateType, 0, 0);
			}

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIndex);
			gl11.glDrawElements(GL11.GL_TRIANGLES, mIndexCount,
					GL11.GL_UNSIGNED_SHORT, 0);

			// Unbinding here keeps later client-side pointer calls from being read as offsets into
			// a VBO.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}

	}

	/**
	 * Call at the end of drawing, after all Drawables have been drawn.
	 * 
	 * @param gl
	 *            the OpenGL ES graphics context.
	 */
	public static void endDrawing(GL10 gl) {
		// Only the vertex array state is disabled here.
		gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);

	}

	/**
	 * Debug logging hook; currently does nothing.
	 */
	private void log(String pValue) {
	}

	public boolean usingHardwareBuffers() {
		return mUseHardwareBuffers;
	}

	/**
	 * Forgets the buffer ids without calling glDeleteBuffers. Use it when the buffers no longer
	 * exist in the GL context; otherwise call releaseHardwareBuffers.
	 */
	public void invalidateHardwareBuffers() {
		mVertBufferIndex = 0;
		mIndexBufferIndex = 0;
		mTextureCoordBufferIndex = 0;
		mColorBufferIndex = 0;
		mUseHardwareBuffers = false;
	}

	public void releaseHardwareBuffers(GL10 gl) {

		// This does nothing unless buffers were generated. On a non-GL11 context the ids are still
		// cleared.
		if (mUseHardwareBuffers) {
			int[] buffer = new int[1];

			if (gl instanceof GL11) {
				GL11 gl11 = (GL11) gl;

				if (!sharedVertexBuffer) {
					buffer[0] = mVertBufferIndex;
					gl11.glDeleteBuffers(1, buffer, 0);
				}

				buffer[0] = mTextureCoordBufferIndex;
				gl11.glDeleteBuffers(1, buffer, 0);

				// With no colour buffer this id is 0, which glDeleteBuffers ignores.
				buffer[0] = mColorBufferIndex;
				gl11.glDeleteBuffers(1, buffer, 0);

				buffer[0] = mIndexBufferIndex;
				gl11.glDeleteBuffers(1, buffer, 0);
			}

			invalidateHardwareBuffers();
		}
	}

	/**
	 * Generates hardware buffers for the Drawable's mesh, and stores the
	 * ints identifying them in the VBO fields.
	 * 
	 * @param gl
	 *            the OpenGL ES context.
	 */
	public void generateHardwareBuffers(GL10 gl) {

		// The data is uploaded once as GL_STATIC_DRAW. set() calls made afterwards do not reach
		// the VBOs until they are released and generated again.
		if (!mUseHardwareBuffers) {
			if (gl instanceof GL11) {

				GL11 gl11 = (GL11) gl;
				int[] buffers = new int[1];

				if (!sharedVertexBuffer) {
					gl11.glGenBuffers(1, buffers, 0);
					mVertBufferIndex = buffers[0];

					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER,
							mVertexBuffer.capacity() * mCoordinateSize,
							mVertexBuffer, GL11.GL_STATIC_DRAW);
				}

				gl11.glGenBuffers(1, buffers, 0);
				mTextureCoordBufferIndex = buffers[0];

				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER,
						mTextureCoordBufferIndex);
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER,
						mTexCoordBuffer.capacity() * mCoordinateSize,
						mTexCoordBuffer, GL11.GL_STATIC_DRAW);

				if (useColorBuffer) {
					gl11.glGenBuffers(1, buffers, 0);
					mColorBufferIndex = buffers[0];

					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mColorBufferIndex);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER,
							mColorBuffer.capacity() * mCoordinateSize,
							mColorBuffer, GL11.GL_STATIC_DRAW);
				}

				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

				gl11.glGenBuffers(1, buffers, 0);
				mIndexBufferIndex = buffers[0];

				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
						mIndexBufferIndex);
				// Index data is 2 bytes per char.
				gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
						mIndexBuffer.capacity() * 2, mIndexBuffer,
						GL11.GL_STATIC_DRAW);

				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

				mUseHardwareBuffers = true;
			}
		}
	}

	// ---------------------------------------------------------------
	// //
	// Getters/Setters
	// //
	// ---------------------------------------------------------------

	public final int getVertexBuffer() {
		return mVertBufferIndex;
	}

	public Buffer getVBuffer() {
		return mVertexBuffer;
	}

	public final int getTextureBuffer() {
		return mTextureCoordBufferIndex;
	}

	public final int getIndexBuffer() {
		return mIndexBufferIndex;
	}

	public final int getColorBuffer() {
		return mColorBufferIndex;
	}

	public final int getIndexCount() {
		return mIndexCount;
	}

	public boolean getFixedPoint() {
		return mCoordinateType == GL10.GL_FIXED;
	}

	public int getResourceId() {
		return resourceID;
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}

	public int getTextureName() {
		return textureName;
	}

	public void setTextureName(int textureName) {
		this.textureName = textureName;
	}

}
