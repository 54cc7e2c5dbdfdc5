/*
 * Runs main with an origin and a JSON driver list as its two arguments and compares what it
 * prints, then checks which values search returns from an R-tree of points at known distances.
 */
package p;

import static org.junit.Assert.assertEquals;

import com.github.davidmoten.grumpy.core.Position;
import com.github.davidmoten.rtree2.Entry;
import com.github.davidmoten.rtree2.RTree;
import com.github.davidmoten.rtree2.geometry.Geometries;
import com.github.davidmoten.rtree2.geometry.Point;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RTreeMapTest {
	@Test
	public void mainPrintsTheDriversWithinOneKm() {
		// 1: a few metres away; 2: about 0.91 km south; 3: far off;
		// 4: inside the 1-km box but about 1.09 km away on the diagonal; then a null entry.
		String drivers = "[{\"tID\":1,\"lat\":-33.8690,\"lng\":151.2095},{\"tID\":2,\"lat\":-33.8770,\"lng\":151.2093},"
			+ "{\"tID\":3,\"lat\":-33.9,\"lng\":151.3},{\"tID\":4,\"lat\":-33.8758,\"lng\":151.2176},null]";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output goes to an in-memory stream so the printed JSON can be compared, and the
		// finally block restores it even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			RTreeMap.main(new String[] {"{\"lat\":-33.8688,\"lng\":151.2093}", drivers});
		} finally {
			System.setOut(stdout);
		}
		assertEquals("[{\"tID\":1,\"lat\":-33.869,\"lng\":151.2095},{\"tID\":2,\"lat\":-33.877,\"lng\":151.2093}]",
			out.toString().trim());
	}

	@Test
	public void searchKeepsOnlyPointsStrictlyWithinTheRadius() {
		Position from = Position.create(48.85, 2.35);
		RTree<String, Point> tree = RTree.create();
		tree = tree.add("near", point(from.predict(1.9, 0)));
		// At 2.5 km on bearing 45 the point lies about 1.77 km east and north, inside a 2-km box
		// around the origin but beyond the radius, so it must be left out.
		tree = tree.add("corner", point(from.predict(2.5, 45)));
		tree = tree.add("far", point(from.predict(5, 180)));
		List<String> found = new ArrayList<>();
		for (Entry<String, Point> entry : RTreeMap.search(tree, point(from), 2))
			found.add(entry.value());
		assertEquals(Arrays.asList("near"), found);
	}

	/**
	 * Geometries take x then y, so longitude goes first.
	 */
	private static Point point(Position p) {
		return Geometries.point(p.getLon(), p.getLat());
	}
}
