/*
 * Approximates each whale as a chain of oriented ellipsoids along its facing direction and pushes
 * overlapping whales apart once per server tick. tickLevel gathers the whales that markActive
 * stamped in the current tick and runs up to three passes of tick over them. tick tests each pair
 * once with contact and splits the penetration depth between the two by mass. correct applies each
 * push through the entity's own movement, within a per-tick distance budget kept in each whale's
 * State. The same hull also answers contact queries and finds bite points on a prey body;
 * followSlot and podIndex place followers in a formation.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/** Pushes overlapping whale hulls, built from chains of ellipsoids, apart. */
final class MarineBodySeparation {
   /**
    * Most distance, in blocks, a whale may be pushed in one server tick, summed over all passes
    * and partners; remaining enforces it.
    */
   static final double FRAME_LIMIT = 0.35D;
   /**
    * Margin used by the public two-argument contact, so breedingClose and other callers see hulls
    * slightly larger than drawn.
    */
   private static final double CONTACT_CLEARANCE = 0.12D;
   /**
    * Wider margin used for separation, so whales are pushed until their hulls are about a block
    * apart rather than just touching.
    */
   private static final double AVOIDANCE_CLEARANCE = 1.0D;

   private MarineBodySeparation() {
   }

   /**
    * activeFrame is the tick markActive last stamped; frame and moved record how much of the push
    * budget was spent, and in which tick.
    */
   static final class State {
      long activeFrame = Long.MIN_VALUE;
      long frame = Long.MIN_VALUE;
      double moved;
   }

   record Ellipsoid(Vec3 center, Vec3 right, Vec3 up, Vec3 forward, double radius, double height, double length) {
      /**
       * Half-extent of the ellipsoid along a unit axis, weighting each semi-axis by the axis's
       * projection onto it; along right it gives radius, and halfway between right and up it gives
       * sqrt((0.707 radius)^2 + (0.707 height)^2).
       */
      double support(Vec3 axis) {
         double x = axis.dot(this.right) * this.radius;
         double y = axis.dot(this.up) * this.height;
         double z = axis.dot(this.forward) * this.length;
         return Math.sqrt(x * x + y * y + z * z);
      }
   }

   /**
    * gap is a separation when non-negative and minus the penetration depth when negative; normal
    * is zero unless they overlap, and then points the way a should move.
    */
   record Contact(double gap, Vec3 normal) {
   }

   static double radius(WhaleEntity whale) {
      double base = switch (whale.getKind()) {
         case BLUE -> 2.62D;
         case ORCA -> 0.99D;
         case SPERM -> 2.14D;
         case HUMPBACK -> 2.03D;
      };
      // An adult orca at age scale 1.25 gets 0.99 * 1.25, about 1.24; as a baby it would get 1.30
      // times that.
      return base * whale.getAgeScale() * (whale.isBaby() ? 1.30D : 1.0D);
   }

   private static Vec3 forward(WhaleEntity whale) {
      double yaw = Math.toRadians(whale.getYRot());
      double pitch = Math.toRadians(whale.getXRot());
      // Yaw 0 faces +Z, and positive pitch tips the vector downward.
      return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
   }

   static List<Ellipsoid> hull(WhaleEntity whale) {
      double yaw = Math.toRadians(whale.getYRot());
      double pitch = Math.toRadians(whale.getXRot());
      // right and up are built perpendicular to forward, so each ellipsoid's three axes are
      // orthonormal.
      Vec3 right = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
      Vec3 up = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
      Vec3 forward = forward(whale);
      Vec3 origin = whale.position().add(0.0D, whale.getBbHeight() * 0.5D, 0.0D);
      double length = whale.bodyLength() * whale.getAgeScale();
      double radius = radius(whale);
      double baseHeight = switch (whale.getKind()) {
         case BLUE -> 2.05D;
         case ORCA -> 0.86D;
         case SPERM -> 1.91D;
         case HUMPBACK -> 1.70D;
      };
      double height = baseHeight * whale.getAgeScale() * (whale.isBaby() ? 1.30D : 1.0D);

      // Fractions of body length along forward where the girth profile is defined; negative values
      // lie behind the entity's position.
      double[] stations = {-0.38D, -0.25D, -0.12D, 0.03D, 0.18D, 0.32D, 0.44D};
      double[] girth = switch (whale.getKind()) {
         case BLUE -> new double[]{0.18D, 0.42D, 0.80D, 1.04D, 1.04D, 0.96D, 0.74D};
         case ORCA -> new double[]{0.18D, 0.42D, 0.82D, 1.04D, 1.04D, 1.00D, 0.76D};
         case SPERM -> new double[]{0.18D, 0.42D, 0.75D, 0.94D, 1.04D, 1.04D, 0.99D};
         case HUMPBACK -> new double[]{0.18D, 0.42D, 0.80D, 1.04D, 1.04D, 0.90D, 0.64D};
      };
      ArrayList<Ellipsoid> result = new ArrayList<>();
      // Fifteen samples are spread evenly from the first to the last station, about 0.059 body
      // lengths apart.
      for (int i = 0; i <= 14; i++) {
         double station = stations[0] + (stations[stations.length - 1] - stations[0]) * i / 14.0D;
         int k = 0;
         // k stops at the second-to-last segment so k + 1 stays in range; for i = 7 the sample is
         // 0.03, k ends at 2 and t = 1, giving girth[3].
         while (k < stations.length - 2 && station > stations[k + 1]) {
            ++k;
         }
         double t = (station - stations[k]) / (stations[k + 1] - stations[k]);
         double factor = girth[k] + (girth[k + 1] - girth[k]) * t;
         // Each ellipsoid reaches 0.10 body lengths along forward, so neighbours overlap; the
         // foremost uses 0.065.
         result.add(new Ellipsoid(origin.add(forward.scale(station * length)), right, up, forward, radius * factor, height * factor,
            length * (i == 14 ? 0.065D : 0.10D)));
      }
      if (whale.getKind() == WhaleEntity.Kind.SPERM) {
         result.add(new Ellipsoid(origin.add(forward.scale(0.49D * length)), right, up, forward, radius * 0.78D, height * 0.78D, length * 0.035D));
      }
      return result;
   }

   static Contact contact(WhaleEntity a, WhaleEntity b) {
      return contact(a, b, CONTACT_CLEARANCE);
   }

   private static Contact contact(WhaleEntity a, WhaleEntity b, double clearance) {
      List<Ellipsoid> al = hull(a);
      List<Ellipsoid> bl = hull(b);
      double nearest = Double.POSITIVE_INFINITY;
      for (Ellipsoid x : al) {
         for (Ellipsoid y : bl) {
            Vec3 delta = x.center.subtract(y.center);
            double distance = delta.length();
            Vec3 n = distance > 1.0E-6D ? delta.scale(1.0D / distance) : x.right;
            // Distance minus both support distances is the separation along the line between
            // centres, so a non-negative value for every pair proves the hulls are apart;
            // coincident centres use the right axis instead.
            nearest = Math.min(nearest, distance - x.support(n) - y.support(n) - clearance);
         }
      }
      if (nearest >= 0.0D) {
         return new Contact(nearest, Vec3.ZERO);
      }

      // Otherwise whole-hull projections are tested on both frames' axes (every ellipsoid shares
      // them, so the first one's are used), plus the line between the entity positions.
      ArrayList<Vec3> axes = new ArrayList<>();
      axes.add(al.getFirst().right);
      axes.add(bl.getFirst().right);
      axes.add(al.getFirst().forward);
      axes.add(bl.getFirst().forward);
      axes.add(al.getFirst().up);
      axes.add(bl.getFirst().up);
      Vec3 centers = a.position().subtract(b.position());
      if (centers.lengthSqr() > 1.0E-8D) {
         axes.add(centers.normalize());
      }
      double bestCost = Double.POSITIVE_INFINITY;
      double depth = 0.0D;
      Vec3 normal = Vec3.ZERO;
      for (Vec3 axis : axes) {
         double minA = Double.POSITIVE_INFINITY;
         double maxA = -minA;
         double minB = minA;
         double maxB = -minA;
         for (Ellipsoid x : al) {
            double c = x.center.dot(axis);
            double r = x.support(axis);
            minA = Math.min(minA, c - r);
            maxA = Math.max(maxA, c + r);
         }
         for (Ellipsoid x : bl) {
            double c = x.center.dot(axis);
            double r = x.support(axis);
            minB = Math.min(minB, c - r);
            maxB = Math.max(maxB, c + r);
         }
         // positive is how far a must move along +axis to clear b, negative how far along -axis;
         // if either is non-positive this axis separates them, and a non-negative gap with no
         // normal is returned.
         double positive = maxB - minA + clearance;
         double negative = maxA - minB + clearance;
         if (positive <= 0.0D || negative <= 0.0D) {
            return new Contact(Math.max(-positive, -negative), Vec3.ZERO);
         }
         boolean plus = positive < negative;
         // Near-equal overlaps are settled by UUID order, so the push direction does not depend on
         // rounding noise.
         if (Math.abs(positive - negative) < 1.0E-8D) {
            plus = a.getUUID().compareTo(b.getUUID()) < 0;
         }
         double overlap = plus ? positive : negative;
         // Vertical axes are penalised to keep pushes mostly horizontal: an axis with y = 0.5
         // costs 4.5 times its overlap.
         double cost = overlap * (1.0D + Math.abs(axis.y) * 7.0D);
         if (cost < bestCost) {
            bestCost = cost;
            depth = overlap;
            normal = axis.scale(plus ? 1.0D : -1.0D);
         }
      }
      return new Contact(-depth, normal);
   }

   static Vec3 bodyBitePoint(WhaleEntity prey, Vec3 mouth) {
      Vec3 closest = prey.position();
      double best = Double.POSITIVE_INFINITY;
      // If the mouth lies inside any ellipsoid it is returned as is; otherwise each ellipsoid's
      // surface point on the ray from its centre toward the mouth, found by dividing the offset by
      // its ellipsoid norm, is compared, and the nearest wins.
      for (Ellipsoid part : hull(prey)) {
         Vec3 delta = mouth.subtract(part.center);
         double x = delta.dot(part.right) / part.radius;
         double y = delta.dot(part.up) / part.height;
         double z = delta.dot(part.forward) / part.length;
         double norm = Math.sqrt(x * x + y * y + z * z);
         if (norm <= 1.0D) {
            return mouth;
         }
         Vec3 surface = part.center.add(delta.scale(1.0D / norm));
         double distance = surface.distanceToSqr(mouth);
         if (distance < best) {
            best = distance;
            closest = surface;
         }
      }
      return closest;
   }

   static boolean breedingClose(WhaleEntity a, WhaleEntity b) {
      // Uses the 0.12 contact clearance, so overlapping hulls and hulls up to about 2.12 blocks
      // apart count as close.
      return contact(a, b).gap < 2.0D;
   }

   static Vec3 followSlot(WhaleEntity follower, WhaleEntity leader, int index) {
      // Odd indices take side +1 and even ones -1, two per row: index 3 gives row 2 on side +1 and
      // index 4 row 2 on side -1.
      int row = Math.max(1, (index + 1) / 2);
      int side = (index & 1) == 0 ? -1 : 1;
      double yaw = Math.toRadians(leader.getYRot());
      Vec3 lateral = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
      double followerLength = follower.bodyLength() * follower.getAgeScale();
      double leaderLength = leader.bodyLength() * leader.getAgeScale();
      boolean mating = follower.isInLove() && leader.isInLove();
      // Mating pairs keep only body-width spacing; others also leave room for 56% of the
      // follower's length.
      double turnRadius = mating ? radius(follower) * 1.04D : Math.max(radius(follower) * 1.04D, followerLength * 0.56D);
      double across = radius(leader) * 1.04D + turnRadius + 0.9D;
      double back = Math.min(leaderLength * 0.23D,
         (leader.bodyLength() + follower.bodyLength()) * follower.getAgeScale() * 0.13D);
      double rowStride = 2.0D * Math.max(turnRadius, mating ? radius(leader) * 1.04D : leaderLength * 0.56D) + 0.9D;
      return leader.position().add(lateral.scale(side * across)).subtract(forward(leader).scale(back + (row - 1) * rowStride));
   }

   static int calfSide(WhaleEntity calf) {
      // Fixed per entity by the UUID's lowest bit; as a followSlot index, 1 and 2 are the two
      // first-row slots on opposite sides.
      return (calf.getUUID().getLeastSignificantBits() & 1L) == 0L ? 1 : 2;
   }

   static int podIndex(WhaleEntity follower, WhaleEntity leader) {
      // Candidates are adult, untamed orcas within 40 blocks of the leader, limited to the
      // leader's pod when it has one; the list is copied so it can be sorted.
      ArrayList<WhaleEntity> members = new ArrayList<>(follower.level().getEntitiesOfClass(WhaleEntity.class, leader.getBoundingBox().inflate(40.0D), whale ->
         whale.isAlive() && !whale.isBaby() && whale.getKind() == WhaleEntity.Kind.ORCA && !whale.isTameOrca() &&
            (leader.podId() == null || leader.podId().equals(whale.podId()))));
      members.sort(Comparator.comparing(Entity::getUUID));
      members.remove(leader);
      int index = members.indexOf(follower);
      // Never below 1: followers count from 1 in UUID order, and one missing from the list (-1) gets 1.
      return Math.max(1, index + 1);
   }

   /**
    * tickLevel separates only whales stamped with the current server tick, so this must run in the
    * same tick, before tickLevel.
    */
   static void markActive(WhaleEntity animal) {
      animal.bodySeparationState().activeFrame = animal.level().getServer().getTickCount();
   }

   static void tickLevel(ServerLevel world) {
      long frame = world.getServer().getTickCount();
      ArrayList<WhaleEntity> animals = new ArrayList<>();
      for (Entity entity : world.getAllEntities()) {
         if (entity instanceof WhaleEntity whale && whale.bodySeparationState().activeFrame == frame) {
            animals.add(whale);
         }
      }
      // Resolving one pair can push a whale into another, so passes repeat, stopping early once a
      // pass moves nobody.
      for (int pass = 0; pass < 3; ++pass) {
         boolean moved = false;
         for (WhaleEntity animal : animals) {
            moved |= tick(animal);
         }
         if (!moved) {
            break;
         }
      }
   }

   private static boolean tick(WhaleEntity a) {
      if (!a.isAlive() || !a.isInWater() || a.isPassenger()) {
         return false;
      }
      boolean moved = false;
      double search = a.bodyLength() * a.getAgeScale() * 0.55D + 20.0D;
      List<WhaleEntity> neighbors = a.level().getEntitiesOfClass(WhaleEntity.class, a.getBoundingBox().inflate(search), b ->
         b != a && b.isAlive() && b.isInWater() && !b.isPassenger() && a.getId() < b.getId() && b.bodySeparationState().activeFrame == a.level().getServer().getTickCount());
      for (WhaleEntity b : neighbors) {
         Contact collision = contact(a, b, AVOIDANCE_CLEARANCE);
         if (collision.gap >= 0.0D) {
            continue;
         }
         // Mass grows with cross-section and length; each whale moves by the other's share, so
         // heavier whales move less.
         double massA = Math.pow(radius(a), 2.0D) * a.bodyLength() * a.getAgeScale();
         double massB = Math.pow(radius(b), 2.0D) * b.bodyLength() * b.getAgeScale();
         // 0.025 is added so the pair ends slightly clear; with masses 3 and 1 and depth 0.4, a
         // takes 0.1 and b 0.3.
         double depth = -collision.gap + 0.025D;
         double availableA = remaining(a);
         double availableB = remaining(b);
         double stepA = Math.min(availableA, depth * massB / (massA + massB));
         double stepB = Math.min(availableB, depth * massA / (massA + massB));
         // Depth a capped whale cannot take goes to the other within its budget: if b had only 0.1
         // left in the example above, a's step becomes up to 0.3.
         double left = Math.max(0.0D, depth - stepA - stepB);
         double extraA = Math.min(availableA - stepA, left);
         stepA += extraA;
         stepB += Math.min(availableB - stepB, left - extraA);
         Vec3 beforeA = a.position(), beforeB = b.position();
         correct(a, collision.normal, stepA);
         correct(b, collision.normal.scale(-1.0D), stepB);
         // Judged by actual position change, since correct may skip a step or collisions may
         // shorten it.
         moved |= a.position().distanceToSqr(beforeA) > 1.0E-12D || b.position().distanceToSqr(beforeB) > 1.0E-12D;
      }
      return moved;
   }

   private static double remaining(WhaleEntity animal) {
      State state = animal.bodySeparationState();
      long frame = animal.level().getServer().getTickCount();
      // The budget resets lazily the first time a whale is queried in a new tick.
      if (state.frame != frame) {
         state.frame = frame;
         state.moved = 0.0D;
      }
      return Math.max(0.0D, FRAME_LIMIT - state.moved);
   }

   private static void correct(WhaleEntity animal, Vec3 normal, double depth) {
      depth = Math.min(depth, remaining(animal));
      var state = animal.bodySeparationState();
      if (depth <= 1.0E-6D) {
         return;
      }
      Vec3 step = normal.scale(depth);
      // The whole step is dropped when the destination is not clear water.
      if (!MarineWaterRoutes.clearWaterAt(animal, animal.position().add(step))) {
         return;
      }
      Vec3 before = animal.position();
      // MoverType.SELF keeps block collisions, so the budget is charged the distance actually
      // travelled, not the requested step.
      animal.move(MoverType.SELF, step);
      state.moved += animal.position().distanceTo(before);
      Vec3 velocity = animal.getDeltaMovement();
      double closing = velocity.dot(normal);
      // Only velocity heading along -normal, back into the other body, is removed; sideways and
      // outward motion stay.
      if (closing < 0.0D) {
         animal.setDeltaMovement(velocity.subtract(normal.scale(closing)));
      }
      animal.needsSync = true;
   }
}
