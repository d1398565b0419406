package se.brilenia.android.demo.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import se.brilenia.android.demo.scene.intersection.AABBox;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

/**
 * A mesh of triangles with normals and texture coordinates, drawn with OpenGL ES 1.x. Triangles
 * are wound counter-clockwise seen from outside. A texture bitmap is only stored when it is set
 * and uploaded when the mesh is drawn.
 */
public class TriMesh extends Spatial {
	/** A face given by its outward normal and its right and up axes, normal = right × up. */
	protected static final float[][] FRONT = { { 0, 0, 1 }, { 1, 0, 0 }, { 0, 1, 0 } };

	private final float[] _vertexArray;
	private final FloatBuffer _vertices, _normals, _texCoords;
	private final ShortBuffer _indices;
	/** vertex, normal, texture coordinate and index buffer names */
	private final int[] _bufferIds = new int[4];
	private final int[] _textureId = new int[1];
	private volatile Bitmap _texture;
	private volatile boolean _flipTexture;
	private Bitmap _uploadedTexture;

	/**
	 * Builds one quad per face, each three rows of pFaces: normal, right and up axis.
	 * 
	 * @param pHalfExtents
	 *            half the size along x, y and z
	 */
	protected TriMesh(String pName, float[] pHalfExtents, float[]... pFaces) {
		super(pName);
		int numFaces = pFaces.length / 3;
		float[] vertices = new float[numFaces * 12], normals = new float[numFaces * 12], texCoords = new float[numFaces * 8];
		short[] indices = new short[numFaces * 6];
		float[] corners = { -1, -1, 1, -1, 1, 1, -1, 1 };
		for (int f = 0; f < numFaces; f++) {
			float[] n = pFaces[3 * f], u = pFaces[3 * f + 1], v = pFaces[3 * f + 2];
			for (int c = 0; c < 4; c++) {
				float su = corners[2 * c], sv = corners[2 * c + 1];
				for (int k = 0; k < 3; k++) {
					vertices[f * 12 + c * 3 + k] = (n[k] + su * u[k] + sv * v[k]) * pHalfExtents[k];
					normals[f * 12 + c * 3 + k] = n[k];
				}
				// the bitmap's top row at the face's top
				texCoords[f * 8 + c * 2] = (su + 1) / 2;
				texCoords[f * 8 + c * 2 + 1] = (1 - sv) / 2;
			}
			short first = (short) (f * 4);
			short[] quad = { first, (short) (first + 1), (short) (first + 2), first, (short) (first + 2), (short) (first + 3) };
			System.arraycopy(quad, 0, indices, f * 6, 6);
		}
		_vertexArray = vertices;
		_vertices = floatBuffer(vertices);
		_normals = floatBuffer(normals);
		_texCoords = floatBuffer(texCoords);
		_indices = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		_indices.put(indices).position(0);
	}

	/** Shares pMesh's geometry. */
	private TriMesh(String pName, TriMesh pMesh) {
		super(pName);
		_vertexArray = pMesh._vertexArray;
		_vertices = pMesh._vertices;
		_normals = pMesh._normals;
		_texCoords = pMesh._texCoords;
		_indices = pMesh._indices;
	}

	private static FloatBuffer floatBuffer(float[] pValues) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(pValues.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(pValues).position(0);
		return buffer;
	}

	/** A mesh with the same geometry and material, and a transform and data of its own. */
	public TriMesh cloneMesh(String pName) {
		TriMesh clone = new TriMesh(pName, this);
		clone.setMaterial(_material);
		return clone;
	}

	/**
	 * @param pFlip
	 *            whether the bitmap is shown upside down
	 */
	public void setTexture(Bitmap pTexture, boolean pFlip) {
		_flipTexture = pFlip;
		_texture = pTexture;
	}

	public void clearTexture() {
		_texture = null;
	}

	public Bitmap getTexture() {
		return _texture;
	}

	@Override
	protected AABBox computeWorldBound() {
		float[] m = _worldM;
		AABBox box = new AABBox();
		for (int i = 0; i < _vertexArray.length; i += 3) {
			float x = _vertexArray[i], y = _vertexArray[i + 1], z = _vertexArray[i + 2];
			box.add(m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13],
					m[2] * x + m[6] * y + m[10] * z + m[14]);
		}
		return box;
	}

	@Override
	public void draw(GL10 pGl) {
		pGl.glPushMatrix();
		pGl.glMultMatrixf(_worldM, 0);
		if (_material != null)
			_material.apply(pGl);
		uploadTexture(pGl);
		boolean textured = _textureId[0] != 0;
		if (textured) {
			pGl.glEnable(GL10.GL_TEXTURE_2D);
			pGl.glBindTexture(GL10.GL_TEXTURE_2D, _textureId[0]);
			pGl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		pGl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		int count = _indices.capacity();
		if (_bufferIds[3] != 0 && pGl instanceof GL11) {
			GL11 gl = (GL11) pGl;
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, _bufferIds[0]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, _bufferIds[1]);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, 0);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, _bufferIds[2]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _bufferIds[3]);
			gl.glDrawElements(GL10.GL_TRIANGLES, count, GL10.GL_UNSIGNED_SHORT, 0);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		} else {
			pGl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertices);
			pGl.glNormalPointer(GL10.GL_FLOAT, 0, _normals);
			pGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texCoords);
			pGl.glDrawElements(GL10.GL_TRIANGLES, count, GL10.GL_UNSIGNED_SHORT, _indices);
		}
		pGl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		if (textured) {
			pGl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			pGl.glDisable(GL10.GL_TEXTURE_2D);
		}
		pGl.glPopMatrix();
	}

	/** Replaces the uploaded texture when another bitmap was set. */
	private void uploadTexture(GL10 pGl) {
		Bitmap texture = _texture;
		if (texture == _uploadedTexture)
			return;
		if (_textureId[0] != 0)
			pGl.glDeleteTextures(1, _textureId, 0);
		_textureId[0] = 0;
		_uploadedTexture = texture;
		if (texture == null)
			return;
		pGl.glGenTextures(1, _textureId, 0);
		// without a texture name there is nothing to upload into
		if (_textureId[0] == 0)
			return;
		pGl.glBindTexture(GL10.GL_TEXTURE_2D, _textureId[0]);
		pGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		pGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		if (_flipTexture) {
			android.graphics.Matrix flip = new android.graphics.Matrix();
			flip.preScale(1, -1);
			texture = Bitmap.createBitmap(texture, 0, 0, texture.getWidth(), texture.getHeight(), flip, false);
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
	}

	@Override
	public void generateHardwareBuffers(GL10 pGl) {
		if (_bufferIds[3] != 0 || !(pGl instanceof GL11))
			return;
		GL11 gl = (GL11) pGl;
		gl.glGenBuffers(4, _bufferIds, 0);
		Buffer[] data = { _vertices, _normals, _texCoords, _indices };
		for (int i = 0; i < 4; i++) {
			int target = i == 3 ? GL11.GL_ELEMENT_ARRAY_BUFFER : GL11.GL_ARRAY_BUFFER;
			gl.glBindBuffer(target, _bufferIds[i]);
			gl.glBufferData(target, data[i].capacity() * (i == 3 ? 2 : 4), data[i], GL11.GL_STATIC_DRAW);
			gl.glBindBuffer(target, 0);
		}
	}

	@Override
	public void freeHardwareBuffers(GL10 pGl) {
		if (_bufferIds[3] != 0 && pGl instanceof GL11)
			((GL11) pGl).glDeleteBuffers(4, _bufferIds, 0);
		if (_textureId[0] != 0)
			pGl.glDeleteTextures(1, _textureId, 0);
		forgetHardwareBuffers();
	}

	@Override
	public void forgetHardwareBuffers() {
		java.util.Arrays.fill(_bufferIds, 0);
		_textureId[0] = 0;
		_uploadedTexture = null;
	}
}
