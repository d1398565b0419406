/*
 * Builds triangle geometry from quads into direct native-order buffers, then draws it from those
 * client-side buffers or, after generateHardwareBuffers has run on a GL11 context, from vertex
 * buffer objects. A bitmap set from any thread is taken up in draw, which uploads it when the
 * bitmap reference changes. GL names belong to each instance, while clones share the geometry
 * buffers. freeHardwareBuffers deletes the names while the context is live; forgetHardwareBuffers
 * only zeroes them.
 */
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
public class TriMesh extends Spatial
{
	/** A face given by its outward normal and its right and up axes, normal = right × up. */
	protected static final float[][] FRONT = { { 0, 0, 1 }, { 1, 0, 0 }, { 0, 1, 0 } };

	/**
	 * The plain positions are kept so computeWorldBound can read them without going through the
	 * direct buffer.
	 */
	private final float[] vertexArray;
	private final FloatBuffer vertices, normals, texCoords;
	private final ShortBuffer indices;
	/** vertex, normal, texture coordinate and index buffer names */
	private final int[] bufferIds = new int[4];
	private final int[] textureId = new int[1];
	private volatile Bitmap texture;
	private volatile boolean flipTexture;
	/**
	 * The bitmap whose pixels the current texture name holds, compared by reference with texture
	 * to detect a new one.
	 */
	private Bitmap uploadedTexture;

	/**
	 * Builds one quad per face, each three rows of faces: normal, right and up axis.
	 * 
	 * @param halfExtents
	 *            half the size along x, y and z
	 */
	protected TriMesh(String name, float[] halfExtents, float[]... faces)
	{
		super(name);
		// Arrays left over after the last whole triple are dropped by the integer division; each
		// face yields 4 vertices, 8 texture coordinates and 6 indices, so a Box has 24 vertices
		// and 36 indices.
		int numFaces = faces.length / 3;
		float[] vertices = new float[numFaces * 12], normals = new float[numFaces * 12], texCoords = new float[numFaces * 8];
		short[] indices = new short[numFaces * 6];
		// The corners (-1,-1), (1,-1), (1,1), (-1,1) run counter-clockwise in the face's right/up
		// plane, which is counter-clockwise seen from outside because normal = right × up.
		float[] corners = { -1, -1, 1, -1, 1, 1, -1, 1 };
		for (int f = 0; f < numFaces; f++)
		{
			float[] n = faces[3 * f], u = faces[3 * f + 1], v = faces[3 * f + 2];
			for (int c = 0; c < 4; c++)
			{
				float su = corners[2 * c], sv = corners[2 * c + 1];
				for (int k = 0; k < 3; k++)
				{
					// Each component is scaled by its axis's half extent: on a Box's +x face
					// (right (0,0,-1), up (0,1,0)) corner (-1,-1) gives (w/2, -h/2, d/2); a zero
					// half extent flattens that axis.
					vertices[f * 12 + c * 3 + k] = (n[k] + su * u[k] + sv * v[k]) * halfExtents[k];
					normals[f * 12 + c * 3 + k] = n[k];
				}
				// the bitmap's top row at the face's top
				texCoords[f * 8 + c * 2] = (su + 1) / 2;
				// The lower corners (sv = -1) get t = 1 and the upper ones t = 0, while s runs
				// from 0 to 1 left to right.
				texCoords[f * 8 + c * 2 + 1] = (1 - sv) / 2;
			}
			// Two triangles per quad share the diagonal from corner 0 to corner 2, (0,1,2) and
			// (0,2,3), keeping the counter-clockwise order, offset by 4 per face.
			short first = (short) (f * 4);
			short[] quad = { first, (short) (first + 1), (short) (first + 2), first, (short) (first + 2), (short) (first + 3) };
			System.arraycopy(quad, 0, indices, f * 6, 6);
		}
		vertexArray = vertices;
		this.vertices = floatBuffer(vertices);
		this.normals = floatBuffer(normals);
		this.texCoords = floatBuffer(texCoords);
		this.indices = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		this.indices.put(indices).position(0);
	}

	/** Shares mesh's geometry. */
	private TriMesh(String name, TriMesh mesh)
	{
		super(name);
		// The same buffer objects are shared, not copied, but the GL name arrays are new, so each
		// clone creates its own buffer objects and texture.
		vertexArray = mesh.vertexArray;
		vertices = mesh.vertices;
		normals = mesh.normals;
		texCoords = mesh.texCoords;
		indices = mesh.indices;
	}

	private static FloatBuffer floatBuffer(float[] values)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/** A mesh with the same geometry and material, and a transform and data of its own. */
	public TriMesh cloneMesh(String name)
	{
		// The texture, transform, data and pickable flag are not carried over; the material is the
		// same object.
		TriMesh clone = new TriMesh(name, this);
		clone.setMaterial(material);
		return clone;
	}

	/**
	 * @param flip
	 *            whether the bitmap is shown upside down
	 */
	public void setTexture(Bitmap texture_, boolean flip)
	{
		// flip is written before the volatile texture, so the GL thread, which reads texture
		// first, also sees the matching flag.
		flipTexture = flip;
		texture = texture_;
	}

	public void clearTexture()
	{
		texture = null;
	}

	public Bitmap getTexture()
	{
		return texture;
	}

	@Override
	protected AABBox computeWorldBound()
	{
		// worldM is read once, so a single matrix is used even if it is replaced meanwhile; with
		// only a translation (5,0,0) in m[12..14], a 2×2×2 Box spans x from 4 to 6.
		float[] m = worldM;
		AABBox box = new AABBox();
		for (int i = 0; i < vertexArray.length; i += 3)
		{
			float x = vertexArray[i], y = vertexArray[i + 1], z = vertexArray[i + 2];
			box.add(m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13],
					m[2] * x + m[6] * y + m[10] * z + m[14]);
		}
		return box;
	}

	@Override
	public void draw(GL10 gl)
	{
		// The world matrix is multiplied onto whatever modelview the caller loaded, and popped
		// afterwards so that siblings start from the same matrix.
		gl.glPushMatrix();
		gl.glMultMatrixf(worldM, 0);
		if (material != null)
			material.apply(gl);
		uploadTexture(gl);
		boolean textured = textureId[0] != 0;
		if (textured)
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		// Only the normal and texture coordinate arrays are switched here, so GL_VERTEX_ARRAY must
		// already be enabled by the caller.
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		int count = indices.capacity();
		if (bufferIds[3] != 0 && gl instanceof GL11)
		{
			GL11 gl11 = (GL11) gl;
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[0]);
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[1]);
			gl11.glNormalPointer(GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[2]);
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferIds[3]);
			gl11.glDrawElements(GL10.GL_TRIANGLES, count, GL10.GL_UNSIGNED_SHORT, 0);
			// Unbinding sends later pointer calls back to client memory, which the client-side
			// path of other meshes relies on.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		else
		{
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
			gl.glDrawElements(GL10.GL_TRIANGLES, count, GL10.GL_UNSIGNED_SHORT, indices);
		}
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		if (textured)
		{
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glPopMatrix();
	}

	/** Replaces the uploaded texture when another bitmap was set. */
	private void uploadTexture(GL10 gl)
	{
		Bitmap texture = this.texture;
		if (texture == uploadedTexture)
			return;
		if (textureId[0] != 0)
			gl.glDeleteTextures(1, textureId, 0);
		// uploadedTexture is set before glGenTextures, so a failed name is not retried every
		// frame, only when another bitmap is set.
		textureId[0] = 0;
		uploadedTexture = texture;
		if (texture == null)
			return;
		gl.glGenTextures(1, textureId, 0);
		// without a texture name there is nothing to upload into
		if (textureId[0] == 0)
			return;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Only the flipped copy is uploaded, and the bitmap held in texture stays as it was set.
		if (flipTexture)
		{
			android.graphics.Matrix flip = new android.graphics.Matrix();
			flip.preScale(1, -1);
			texture = Bitmap.createBitmap(texture, 0, 0, texture.getWidth(), texture.getHeight(), flip, false);
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
	}

	@Override
	public void generateHardwareBuffers(GL10 gl)
	{
		// A nonzero index buffer name means the buffers already exist; without GL11 the mesh keeps
		// drawing from client memory.
		if (bufferIds[3] != 0 || !(gl instanceof GL11))
			return;
		GL11 gl11 = (GL11) gl;
		gl11.glGenBuffers(4, bufferIds, 0);
		Buffer[] data = { vertices, normals, texCoords, indices };
		for (int i = 0; i < 4; i++)
		{
			int target = i == 3 ? GL11.GL_ELEMENT_ARRAY_BUFFER : GL11.GL_ARRAY_BUFFER;
			gl11.glBindBuffer(target, bufferIds[i]);
			// capacity counts elements, so the sizes are 4 bytes per float and 2 per short: 288
			// bytes for a Box's positions and 72 bytes for its indices.
			gl11.glBufferData(target, data[i].capacity() * (i == 3 ? 2 : 4), data[i], GL11.GL_STATIC_DRAW);
			gl11.glBindBuffer(target, 0);
		}
	}

	@Override
	public void freeHardwareBuffers(GL10 gl)
	{
		if (bufferIds[3] != 0 && gl instanceof GL11)
			((GL11) gl).glDeleteBuffers(4, bufferIds, 0);
		if (textureId[0] != 0)
			gl.glDeleteTextures(1, textureId, 0);
		// Clearing uploadedTexture makes the next draw upload the bitmap that is still set.
		forgetHardwareBuffers();
	}

	@Override
	public void forgetHardwareBuffers()
	{
		java.util.Arrays.fill(bufferIds, 0);
		textureId[0] = 0;
		uploadedTexture = null;
	}
}
