package de.cynezo.maren.furnishing.client2.android.util;

import android.graphics.Bitmap;

import de.cynezo.maren.furnishing.client2.android.FurnitureModel;
import de.cynezo.maren.furnishing.client2.android.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import processing.core.PVector;

import se.brilenia.android.demo.scene.Node;
import se.brilenia.android.demo.scene.Spatial;
import se.brilenia.android.demo.scene.TriMesh;
import se.brilenia.android.demo.scene.intersection.AABBox;
import se.brilenia.android.demo.scene.shapes.Box;
import se.brilenia.android.demo.scene.shapes.Quad;
import se.brilenia.android.demo.scene.state.Material;

// [TODO] replace Node, TriMesh with Spatial?
public class WireFrameBox extends FurnitureModel {
	/**
	 * map from face id to the box side direction
	 */
	public static final Map<Integer, Direction> _faceIdDirectionMap;
	
	private static final Material _faceMaterial;
	
	private static final List<Edges> _coordinateEdgeList;

	/**
	 * Each direction except NONE has a distinct face id from 1 to 6 and an outward unit normal;
	 * NONE has no pane and is left out of _faceIdDirectionMap.
	 */
	public enum Direction {
		NONE(null, 0, 0, 0, 0),
		NORTH(Edges._backPane, 0, 0, -1, 1),
		EAST(Edges._rightPane, 1, 0, 0, 3),
		SOUTH(Edges._frontPane, 0, 0, 1, 2),
		WEST(Edges._leftPane, -1, 0, 0, 4),
		UP(Edges._topPane, 0, 1, 0, 5),
		DOWN(Edges._bottomPane, 0, -1, 0, 6);

		final Set<Edges> _pane;
		final float _normalX;
		final float _normalY;
		final float _normalZ;
		final int _faceId;

		Direction(Set<Edges> pPane, float pNormalX, float pNormalY, float pNormalZ, int pFaceId) {
			_pane = pPane;
			_normalX = pNormalX;
			_normalY = pNormalY;
			_normalZ = pNormalZ;
			_faceId = pFaceId;
		}

		public boolean isYDirection() {
			return this == UP || this == DOWN;
		}
		
		public boolean isXDirection() {
			return this == EAST || this == WEST;
		}
		
		public boolean isZDirection() {
			return this == NORTH || this == SOUTH;
		}
		
		public Direction getOppositeDirection() {
			switch (this) {
				case NORTH:
					return SOUTH;
				case EAST:
					return WEST;
				case SOUTH:
					return NORTH;
				case WEST:
					return EAST;
				case UP:
					return DOWN;
				case DOWN:
					return UP;
				// NONE has no opposite and yields null.
				default:
					return null;
			}
		}
		
		/**
		 * Determine which pane of the camera box is nearest to camera direction.
		 */
		public static Direction getNearestPane(double[] pCameraXYZ, float pYRotation) {
			PVector cameraXYZ = new PVector((float) pCameraXYZ[0], (float) pCameraXYZ[1], (float) pCameraXYZ[2]);
			
			// Starting at zero means only a pane whose rotated normal points toward the camera can
			// win; if none does, NONE is returned, e.g. for a camera at the origin.
			float maxDistance = 0;
			
			// invert rotation of the y axis in equation
			float yRadians = - (float) Math.toRadians(pYRotation);
			double cosRot = Math.cos(yRadians);
			double sinRot = Math.sin(yRadians);
			
			Direction nearestDirection = NONE; 
			
			// Only the four horizontal directions are tested, so UP and DOWN are never returned.
			// Example: rotation 0 and camera (0, 0, 5) leave the normals unrotated, and SOUTH (0,
			// 0, 1) wins with 5.
			for (Direction direction : _directions) {
					// rotated normal
					float nX = direction._normalX; // cos(a) * x - sin(a) * z
					float nZ = direction._normalZ; // sin(a) * x + cos(a) * z
					
					PVector normal = new PVector(
						(float) (nX * cosRot - nZ * sinRot),
						direction._normalY,
						(float) (nZ * cosRot + nX * sinRot));
					
					float distance = normal.dot(cameraXYZ);
					
					if (distance > maxDistance) {
						maxDistance = distance;
						nearestDirection = direction;
					}
					
			}
			if (Logging.isEnabledFor(MainActivity._LOG_TAG, 3)) {
				Logging.log(MainActivity._LOG_TAG, 3, "nearest pane: " + nearestDirection);
			}
			
			return nearestDirection;
		}
	}

	private enum Edges {
		TopLeft("topLeft", -1, 1, 0), TopBack("topBack", 0, 1, -1), TopRight("topRight", 1, 1, 0), TopFront(
				"topFront", 0, 1, 1), BottomLeft("bottomLeft", -1, -1, 0), BottomBack("bottomBack", 0, -1, -1), BottomRight(
				"bottomRight", 1, -1, 0), BottomFront("bottomFront", 0, -1, 1), FrontLeft("frontLeft", -1, 0, 1), FrontRight(
				"frontRight", 1, 0, 1), BackLeft("backLeft", -1, 0, -1), BackRight("backRight", 1, 0, -1);
		
		final String _name ;

		final int _xTranslation;
		final int _yTranslation;

		final int _zTranslation;

		/**
		 * Enum constants are shared by every WireFrameBox, so this holds the mesh of the most
		 * recently built box, and marking and coordinate reads act on that box.
		 */
		Spatial _edge;

		Edges(final String pName, final int pX, final int pY, final int pZ) {
			_name = pName;
			_xTranslation = pX;
			_yTranslation = pY;
			_zTranslation = pZ;
		}

		// [TODO] this can also be precalculated
		final PVector[] getEdgeCoordinate() {
			// Only the four edges of _coordinateEdgeList are handled; for any other edge left and
			// right stay null and the swap below cannot run.
			PVector left = null;
			PVector right = null;
			AABBox box;
			box = _edge.getWorldBound();
			switch (this) {
				case TopBack: 
					left = new PVector(box.minX, box.maxY, box.maxZ);
					right = new PVector(box.maxX, box.maxY, box.maxZ);
					break;
				case TopFront: 
					left = new PVector(box.minX, box.maxY, box.minZ);
					right = new PVector(box.maxX, box.maxY, box.minZ);
					break;
				case BottomBack: 
					left = new PVector(box.minX, box.minY, box.maxZ);
					right = new PVector(box.maxX, box.minY, box.maxZ);
					break;
				case BottomFront: 
					left = new PVector(box.minX, box.minY, box.minZ);
					right = new PVector(box.maxX, box.minY, box.minZ);
					break;
				default : break;
			}
			// Converts to the caller's frame: (x, y, z) becomes (x, -z, y), e.g. (1, 2, 3) becomes
			// (1, -3, 2).
			float oldZ = left.z;
			left.z = left.y;
			left.y = - oldZ;
			
			oldZ = right.z;
			right.z = right.y;
			right.y = - oldZ;
			
			return new PVector[] { left, right };
		}
		
		static Set<Edges> _topPane = EnumSet.of(Edges.TopLeft, Edges.TopBack, Edges.TopRight, Edges.TopFront);

		static Set<Edges> _leftPane = EnumSet.of(Edges.TopLeft, Edges.FrontLeft, Edges.BottomLeft,
				Edges.BackLeft);

		static Set<Edges> _backPane = EnumSet.of(Edges.TopBack, Edges.BackLeft, Edges.BottomBack, Edges.BackRight);

		static Set<Edges> _rightPane = EnumSet.of(Edges.TopRight, Edges.BackRight, Edges.BottomRight, Edges.FrontRight);

		static Set<Edges> _frontPane = EnumSet.of(Edges.TopFront, Edges.FrontRight, Edges.BottomFront, Edges.FrontLeft);

		static Set<Edges> _bottomPane = EnumSet.of(Edges.BottomLeft, Edges.BottomBack, Edges.BottomRight, Edges.BottomFront);

		/**
		 * Keys are the pane sets above, so looking up one of those sets, as markEdges does, finds
		 * the opposite pane.
		 */
		static Map<Set<Edges>, Set<Edges>> _oppositePanes = Generics.newHashMap(6);

		static {
			_oppositePanes.put(_topPane, _bottomPane);
			_oppositePanes.put(_bottomPane, _topPane);
			_oppositePanes.put(_leftPane, _rightPane);
			_oppositePanes.put(_rightPane, _leftPane);
			_oppositePanes.put(_backPane, _frontPane);
			_oppositePanes.put(_frontPane, _backPane);
		}
	}

	/**
	 * the horizontal directions; this is a subset of {@link Direction},
	 * NONE, UP and DOWN are omitted
	 */
	private static final Set<Direction> _directions;
	
	/**
	 * X lists the edges running along x and the faces NORTH/SOUTH; Y and Z likewise. The combined
	 * values carry no edges and serve only as no-scale sets.
	 */
	private enum Axis {
		X(new Edges[] { Edges.TopBack, Edges.BottomBack, Edges.TopFront, Edges.BottomFront }, 
				new Direction[] { Direction.NORTH, Direction.SOUTH }), 
		Y(new Edges[] { Edges.BackLeft, Edges.BackRight, Edges.FrontLeft, Edges.FrontRight }, 
				new Direction[] { Direction.WEST, Direction.EAST }), 
		Z(new Edges[] { Edges.BottomLeft, Edges.TopLeft, Edges.BottomRight, Edges.TopRight }, 
				new Direction[] { Direction.DOWN, Direction.UP }),
	
		// no edges
		XZ(null, null),
		YX(null, null),
		ZY(null, null);

		// defines which axis do not scale
		private Set<Axis> _valueSet;
		final private  Edges[] _edges;
		final private Direction[] _directions;

		Axis(final Edges[] pEdges, final Direction[] pDirections) {
			_edges = pEdges;
			_directions = pDirections;
		}
		
		/**
		 * Must run before any WireFrameBox is built, since setEdges stores _valueSet on each edge;
		 * the outer static block calls it for every value.
		 */
		void init() {
			EnumSet<Axis> valueSet = null;
			switch (this) {
				case XZ: valueSet = EnumSet.of(X, Z); break;
				case YX: valueSet = EnumSet.of(Y, X); break;
				case ZY: valueSet = EnumSet.of(Z, Y); break;
			}
			if (valueSet == null) {
				valueSet = EnumSet.of(this);
			}
			_valueSet = valueSet;
		}
		
		/**
		 * X gives {Y, X}, Y gives {Z, Y}, Z gives {X, Z}; the combined values give null.
		 */
		Set<Axis> getFaceSet() {
			Set<Axis> faceSet = null;
			switch (this) {
				case X: faceSet = YX._valueSet; break;
				case Y: faceSet = ZY._valueSet; break;
				case Z: faceSet = XZ._valueSet; break;
			}
			return faceSet;
		}
	}

	private final Map<Direction, TriMesh> _textureFacesMap = Generics.newHashMap(Direction.values().length-1);
	private final Set<TriMesh> _textureFaces = Generics.newHashSet(Direction.values().length-1);
	
	private Direction _activeDirection = Direction.EAST;
	
	private Direction _lastMoveDirection = _activeDirection;
	
	private Direction _lastSizeDirection = _activeDirection;
	
	private final Set<Edges> _edges = Generics.newHashSet(Arrays.asList(Edges.values()));
	
	private Material _defaultEdgeMaterial;
	
	private Material _markedMoveEdgeMaterial;

	private Material _markedSizeEdgeMaterial;
	
	private final List<Spatial> _edgeSpatials = new ArrayList<Spatial>(12);
	
	private boolean _hasDimension = false;
	
	private boolean _hasTextures = false;
	
	private final int _Z_SCALE_FACTOR;
	
	private final int _Z_SCALE_THRESHHOLD;

	static {
		// init direction map
		Direction[] directions = Direction.values();
		_faceIdDirectionMap = Generics.newHashMap(directions.length-1);
		for (Direction direction : directions) {
			if (direction != Direction.NONE) {
				_faceIdDirectionMap.put(direction._faceId, direction);
			}
		}
	
		_directions = EnumSet.complementOf(EnumSet.of(Direction.NONE, Direction.UP, Direction.DOWN));
		
		// inititalize axis value sets
		for (Axis axis : Axis.values()) {
			axis.init();
		}
		
		// initialize pickbox side material
		// all faces share the same opaque white material
		_faceMaterial = new Material();
		float faceAlpha = 1f;
		float colorMaxFactor = 1f;
		float[] color = new float[] { colorMaxFactor *1, colorMaxFactor * 1, colorMaxFactor * 1, faceAlpha };
		_faceMaterial.setAmbient(color);
		_faceMaterial.setDiffuse(color);
		_faceMaterial.setSpecular(color);
		_faceMaterial.setEmission(color);
		_faceMaterial.setShininess(0f);		
		
		// initialize box edge for bound
		_coordinateEdgeList = Generics.newLinkedList();
		// Order matters, since getBoxEdgeCoordinates reverses every second entry.
		_coordinateEdgeList.add(Edges.TopBack);
		_coordinateEdgeList.add(Edges.TopFront);
		_coordinateEdgeList.add(Edges.BottomBack);
		_coordinateEdgeList.add(Edges.BottomFront);
	}
		
	public WireFrameBox(Node pWorld, float pWidth, float pHeight, float pDepth, 
			float pEdgeThickness, Material pDefaultEdgeMaterial,
			Material pMarkedMoveEdgeMaterial, Material pMarkedSizeEdgeMaterial, int pZScaleFactor, int pZScaleThreshhold,
			int pPickBoxScale) {
		super(pWorld, null, pWidth, pHeight, pDepth);
		
		_defaultEdgeMaterial = pDefaultEdgeMaterial;
		_markedMoveEdgeMaterial = pMarkedMoveEdgeMaterial;
		_markedSizeEdgeMaterial = pMarkedSizeEdgeMaterial;
		_Z_SCALE_FACTOR = pZScaleFactor;
		_Z_SCALE_THRESHHOLD = pZScaleThreshhold;
		
		Node modelNode = new Node("modelNode");
		_modelNode = modelNode;
		// center box
		_modelNode.setLocalTranslation(0,0,0);
		// must be child of _zRotationNode, since this node will be scaled
		_zRotationNode.attachChild(_modelNode);
		
		// now setup the pickbox sides and edges, all methods add to _modelNode
		setEdges(modelNode, Axis.X, pWidth, pEdgeThickness, pPickBoxScale);
		setEdges(modelNode, Axis.Y, pHeight, pEdgeThickness, pPickBoxScale);
		setEdges(modelNode, Axis.Z, pDepth, pEdgeThickness, pPickBoxScale);
	}
	
	/**
	 * Creates the 4 edges parallel to an axis and the two pick box faces
	 * belonging to the axis' directions.
	 */
	private void setEdges(Node pModelNode, Axis pAxis, float pLength, float pThickness, int pPickBoxScale) {
		TriMesh edgeMesh = null;
		Map<Direction, TriMesh> textureFacesMap = _textureFacesMap;
		Set<TriMesh> textureFaces = _textureFaces;
		List<Spatial> edgeSpatials = _edgeSpatials;
		
		for (Edges edge : pAxis._edges) {
			// for the first edge of the axis, build it and the two face quads
			if (edgeMesh == null) {
				// Example: for TopBack (0, 1, -1) with length 2 and thickness 0.1 the box gets 2
				// along x and 0.1 along y and z.
				String name = edge._name;
				// optimized for only two lengths: pLength and pThickness
				edgeMesh = new Box(name, (edge._xTranslation == 0) ? pLength : pThickness,
											  (edge._yTranslation == 0) ? pLength : pThickness,
											  (edge._zTranslation == 0) ? pLength : pThickness);
				edgeMesh.setMaterial(_defaultEdgeMaterial);
					
				pThickness *= pPickBoxScale; 
				boolean isXAxis = pAxis == Axis.X;
				boolean isYAxis = pAxis == Axis.Y;
				boolean isZAxis = pAxis == Axis.Z;
				Direction[] directions = pAxis._directions;
				// Both faces are square, length by length, and are made only once per axis.
				TriMesh pickBoxFace1 = new Quad(name + "-Face1", pLength, pLength);
				TriMesh pickBoxFace2 = new Quad(name + "-Face2", pLength, pLength);
				// From here pLength is half the axis length. The faces sit at minus and plus this
				// value, and the edges are offset by it on both other coordinates, e.g. width 2
				// puts TopBack at (0, 1, -1).
				pLength /= 2;
				buildPickBox(isXAxis, isYAxis, isZAxis,
					pModelNode, pickBoxFace1, -pLength, textureFacesMap, textureFaces, directions[0]);
				buildPickBox(isXAxis, isYAxis, isZAxis, pModelNode, pickBoxFace2, pLength, textureFacesMap, textureFaces, directions[1]);
			} else {
				// further edges are clones of the first one
				edgeMesh = edgeMesh.cloneMesh(edge._name);
			}

			edge._edge = edgeMesh;
			
			// axes along which this edge is not rescaled
			edgeMesh.setData(pAxis._valueSet);
			edgeMesh.setPickable(false);
		
			edgeSpatials.add(edgeMesh);
		
			pModelNode.attachChild(edgeMesh);
			
			edgeMesh.setLocalTranslation(edge._xTranslation * pLength, edge._yTranslation * pLength, edge._zTranslation * pLength);
		}
	}

	/**
	 * Build the invisible pick box for the furniture helping to select the furniture side
	 * to draw the side image onto.
	 */
	private void buildPickBox(boolean pIsXAxis, boolean pIsYAxis, boolean pIsZAxis, Node pModelNode, TriMesh pBox, float pLength, Map<Direction, TriMesh> pTextureFacesMap, Set<TriMesh> pTextureFaces, Direction pDirection) {
		// all pick box sides share one material
		pBox.setMaterial(_faceMaterial);
		// Faces are not attached here; only showTextures attaches them to the model node.
		pBox.setPickable(false);
		
		// rotate the quad into the plane of its box side
		boolean isBackFace = Math.signum(pLength) == -1;
		// A negative offset marks the face on the negative side, which is turned the other way.
		// Axis.Y faces are then placed on x, Axis.Z faces on y and Axis.X faces on z, matching
		// their WEST/EAST, DOWN/UP and NORTH/SOUTH directions.
		pBox.setLocalRotation(isBackFace ? (pIsXAxis ? 180 : -90) : (pIsXAxis ? 0 : 90), 
			pIsZAxis ? -1 : 0, pIsXAxis || pIsYAxis ? 1 : 0, 0);
		
		// move the quad to its box side
		pBox.setLocalTranslation(pIsYAxis ? pLength : 0, pIsZAxis ? pLength : 0, pIsXAxis ? pLength : 0);
		
		pTextureFacesMap.put(pDirection, pBox);
		pTextureFaces.add(pBox);
	}

	public void setTexture(Direction pDirection, Bitmap pTexture) {
		setTexture(pDirection, pTexture, true);
	}
	
	public void setTexture(final Direction pDirection, Bitmap pTexture, boolean pFlip) {
		// Only the six directions other than NONE have a face; NONE finds no entry.
		TriMesh face = _textureFacesMap.get(pDirection);
		face.setTexture(pTexture, pFlip);
		_hasTextures = true;
	}
	
	public void showTextures(boolean pShow) {
		if (_hasTextures) {
			Node modelNode = _modelNode;
			for (final TriMesh face : _textureFaces) {
				// do nothing if already in right state:
				boolean isShown = modelNode.getChildren().contains(face);
				if ((isShown && pShow) || !isShown && !pShow) {
					break;
				}
				if (pShow) {
					modelNode.attachChild(face);
				} else {
					modelNode.detachChild(face);
				}
			}
		}
	}
	
	public void clearTextures() {
		// Faces stay attached; with the flag cleared showTextures leaves them as they are and
		// getTextures returns null.
		_hasTextures = false;
		for (final TriMesh face : _textureFaces) {
			face.clearTexture();
		}
	}
	
	/** return null if no textures set at all */
	public Map<String, Bitmap> getTextures() {
		// Stays null until a texture is set; keys are direction names such as "NORTH", and faces
		// without a texture are left out.
		Map<String, Bitmap> nameBitmapMap = null;
		if (_hasTextures) {
			nameBitmapMap = Generics.newHashMap();
			Map<Direction, TriMesh> textureFacesMap = _textureFacesMap;
			for (Direction direction : textureFacesMap.keySet()) {
				Bitmap texture = textureFacesMap.get(direction).getTexture();
				if (texture != null) {
					nameBitmapMap.put(direction.toString(), texture);
				}
			}
		}
		return nameBitmapMap;
	}
	
	
	/**
	 * Returns a double[8][3] array containing the two end coordinates of each of
	 * the 4 coordinate edges; y and z are swapped, with the new y negated.
	 * @return double[8][3] array
	 */
	public double[][] getBoxEdgeCoordinates() {
		// Bounds are refreshed first so the coordinates reflect the latest scale and translation.
		_modelNode.updateWorldBound(false);
		double[][] coordinatesArray = new double[8][3];
		PVector[] edgeCoordinates;
		boolean isLeftPVector = true;
		int edgeIndex = 0;
		int pVectorIndex = 0;
		
		for (Edges edge : _coordinateEdgeList) {
			edgeCoordinates = edge.getEdgeCoordinate();
			
			// every second edge is stored in reverse order
			isLeftPVector = edgeIndex++ % 2 == 0;
			copyPVectorToArray(edgeCoordinates[isLeftPVector ? 0 : 1], coordinatesArray[pVectorIndex++]);
			copyPVectorToArray(edgeCoordinates[isLeftPVector ? 1 : 0], coordinatesArray[pVectorIndex++]);
		}
		
		return coordinatesArray;
	}
	
	private static void copyPVectorToArray(PVector pVector, double[] pArray) {
		pArray[0] = pVector.x;
		pArray[1] = pVector.y;
		pArray[2] = pVector.z;
	}

	@Override
	public void setLocalScale(float pX, float pY, float pZ) {
		// scale coordinates
		super.setLocalScale(pX, pY, pZ);
		
		// undo the scale for the edges, except along their no-scale axes
		for (Spatial spatial : _edgeSpatials) {
			// Every entry of _edgeSpatials carries its Axis set from setEdges. An edge keeps the
			// parent scale along its own axis and cancels it across, so its thickness stays fixed;
			// e.g. pX = 2 gives an edge along y an x scale of 0.5. A zero factor gives an infinite
			// scale.
			Set<Axis> noScale = (Set<Axis>) spatial.getData();
			spatial.setLocalScale(noScale.contains(Axis.X) ? 1f : 1f/pX, 
								  noScale.contains(Axis.Y) ? 1f : 1f/pY, 
								  noScale.contains(Axis.Z) ? 1f : 1f/pZ);
		}		
	}
	
	@Override
	public void setLocalTranslation(float pX, float pY, float pZ) {
		super.setLocalTranslation(pX, pY, pZ);
		
		// below the threshold the edges are not rescaled
		if (Math.abs(pZ) < _Z_SCALE_THRESHHOLD) {
			return;
		}
		
		// scale all edges according to the z translation
		float scale = pZ / _Z_SCALE_FACTOR;
		for (Spatial spatial : _edgeSpatials) {
			Set<Axis> noScale = (Set<Axis>) spatial.getData();
			spatial.setLocalScale(noScale.contains(Axis.X) ? 1f : scale, 
								  noScale.contains(Axis.Y) ? 1f : scale, 
								  noScale.contains(Axis.Z) ? 1f : scale);
		}

	}
	
	public Direction getActiveDirection() {
		return _activeDirection;
	}
	
	/**
	 * @return the new active direction set
	 */
	public Direction switchMode(boolean pMoveMode) {
		Direction activeDirection = pMoveMode ? _lastMoveDirection : _lastSizeDirection;
		_activeDirection = activeDirection;
		
		// Move mode shows no marked edges; size mode marks the pane of the last size direction
		// with the size material.
		if (pMoveMode) {
			clearEdges();
		} else {
			// mark current edge side
			markEdges(pMoveMode, activeDirection);
		}
		
		return activeDirection;
	}
	
	public void clearEdges() {
		markEdges(_defaultEdgeMaterial, _edges);
	}
	
	public void markEdges(boolean pInMoveMode, Direction pDirection) {
		markEdges(pInMoveMode, pDirection, false);
	}
	
	public void markEdges(boolean pInMoveMode, Direction pDirection, boolean pMarkOppositePane) {
		// Every edge is reset first, so only the new pane, and optionally its opposite, stay
		// marked; NONE has no pane and leaves all edges at the default material. The direction is
		// kept as the mode's last one, which switchMode returns to.
		clearEdges();
		if (pInMoveMode) {
			_lastMoveDirection = pDirection;
		} else {
			_lastSizeDirection = pDirection;
		}
			
		Set<Edges> pane = pDirection._pane;
		if (pane != null) {
			// [TODO] mark either two for moving or four for resizing
			markEdges(pInMoveMode ? _markedMoveEdgeMaterial : _markedSizeEdgeMaterial,
				pane, 
				pMarkOppositePane ? Edges._oppositePanes.get(pane): null);
		}
	}
	
	/**
	 * Sets the material on all edges of the given edge sets; null sets are skipped.
	 */
	private void markEdges(Material pMaterial, Set<Edges>... pEdges) {
		for (Set<Edges> edges : pEdges) {
			if (edges != null) {
				for (Edges edge : edges) {
					edge._edge.setMaterial(pMaterial);
				}
			}
		}
	}
	
	public void setHasDimension(boolean pHasDimension) {
		_hasDimension = pHasDimension;
	}
	
	public boolean isHasDimension() {
		return _hasDimension;
	}
}
