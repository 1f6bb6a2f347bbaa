/*
 * Checks how fluid and chemical conduits move contents between tank block entities in a TestWorld.
 * Each call to layout builds a whole new world: tanks west, north and east of the bundle, a
 * network for the one conduit, and a single path to the east tank that carries a maximum transfer
 * rate. Only the west side extracts unless a test also adds the north side on the same path. Each
 * pair of tests first checks amounts in the east tank after some ticks, then calls layout again
 * with empty tanks and reads when the west side runs next.
 */
package com.cysaza.enderio_conduit_opt;

import static com.cysaza.enderio_conduit_opt.TestWorld.B;
import static com.cysaza.enderio_conduit_opt.TestWorld.LAVA;
import static com.cysaza.enderio_conduit_opt.TestWorld.WATER;
import static com.cysaza.enderio_conduit_opt.TestWorld.connection;
import static com.cysaza.enderio_conduit_opt.TestWorld.node;
import static com.cysaza.enderio_conduit_opt.TestWorld.path;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.network.ConduitNetworkImpl;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduit;

import java.io.IOException;
import java.util.List;

import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

import standin.FilterItem;
import standin.TankBlockEntity;

/** Fluid and chemical conduits between tanks: tanks west and north of the bundle, the target east. */
class TankTransferTest {
    /**
     * Two distinct chemicals, so a filter can allow one and refuse the other.
     */
    private static final Chemical HYDROGEN = new Chemical("hydrogen");
    private static final Chemical OXYGEN = new Chemical("oxygen");
    private TestWorld world;
    private TankBlockEntity west;
    private TankBlockEntity north;
    private TankBlockEntity east;
    private ConduitBundleBlockEntity bundle;
    private ConduitNetworkImpl network;
    /**
     * Kept so a test can give a second extract connection the same path to the east tank.
     */
    private ConduitConnectionPath toEast;

    /** Both source sides feed the east tank through one path with the given limit. */
    private void layout(Conduit<?, ?> conduit, Object pathLimit, ItemStack... westFilters) throws IOException {
        world = new TestWorld();
        // West has two tanks, so a scan can pass over the first and take from the second; every
        // tank holds up to 10,000.
        west = world.tank(WEST, 2, 10_000);
        north = world.tank(NORTH, 1, 10_000);
        east = world.tank(EAST, 1, 10_000);
        Holder<Conduit<?, ?>> holder = Holder.direct(conduit);
        bundle = world.bundle(B, holder);
        network = world.network(holder);
        // The limit goes under the fluid or the chemical property, depending on the conduit's
        // class. That is why layout takes it as Object: tests pass an int for fluids and a long
        // for chemicals.
        toEast = path(connection(bundle, EAST), conduit instanceof FluidConduit ? FluidConduit.PATH_MAX_TRANSFER_RATE : ChemicalConduit.PATH_MAX_TRANSFER_RATE, pathLimit);
        // Any west filters fill the connection's slots in order: slot 0 is extract, slot 1 is
        // insert.
        network.addExtractConnection(DyeColor.RED, connection(bundle, WEST, westFilters), List.of(toEast));
    }

    @Test
    void fluidMovesRateTimesTickRateEachOperation() throws IOException {
        // With rate 50 and a fluid tick rate of 5, each operation moves 50 × 5 = 250 mB. The
        // counts show one operation within the first 5 ticks and a second one by tick 6.
        layout(new FluidConduit(50), 1000);
        west.fluidTanks[0].setFluid(new FluidStack(WATER, 1000));
        world.tick(5);
        assertEquals(250, east.getFluidInTank(0).getAmount());
        world.tick(1);
        assertEquals(500, east.getFluidInTank(0).getAmount());
    }

    @Test
    void fluidPathLimitTankScanAndBackOff() throws IOException {
        // A path limit of 100 caps the west move below the 250 a full operation would carry.
        layout(new FluidConduit(50), 100);
        network.addExtractConnection(DyeColor.RED, connection(bundle, NORTH), List.of(toEast));
        west.fluidTanks[0].setFluid(new FluidStack(LAVA, 1000));
        west.fluidTanks[1].setFluid(new FluidStack(WATER, 1000));
        north.fluidTanks[0].setFluid(new FluidStack(WATER, 1000));
        east.fluidTanks[0].setFluid(new FluidStack(WATER, 10));
        world.tick(1);
        // Lava is refused, so the scan moves on to the water in tank 1 and resumes there next time.
        assertEquals(1, node(bundle).getLastSlot(WEST));
        // The east tank holds 10 + 100: the water it already had plus the path limit.
        assertEquals(110, east.getFluidInTank(0).getAmount());
        // North keeps all 1000 after this tick, even though it has its own extract connection on
        // the same path.
        assertEquals(1000, north.getFluidInTank(0).getAmount());

        // This new world has empty tanks, so the west side finds nothing. Its next run is 6 ticks
        // after tick 1.
        layout(new FluidConduit(50), 1000);
        world.tick(1);
        assertEquals(1 + 6, node(bundle).getNextRunTime(WEST));
    }

    @Test
    void chemicalMovesRateTimesTickRateEachOperation() throws IOException {
        // Chemical path limits are longs, hence 1000L; the amounts moved match the fluid case, 250
        // then 500.
        layout(new ChemicalConduit(50), 1000L);
        west.chemicalTanks[0] = new ChemicalStack(HYDROGEN, 1000);
        world.tick(5);
        assertEquals(250, east.getChemicalInTank(0).getAmount());
        world.tick(1);
        assertEquals(500, east.getChemicalInTank(0).getAmount());
    }

    @Test
    void chemicalFilterPathLimitAndBackOff() throws IOException {
        // The west extract filter allows only oxygen, so the hydrogen in tank 0 stays put and the
        // move comes from tank 1, capped at 100 by the path.
        layout(new ChemicalConduit(50), 100L, FilterItem.allowing(OXYGEN));
        network.addExtractConnection(DyeColor.RED, connection(bundle, NORTH), List.of(toEast));
        west.chemicalTanks[0] = new ChemicalStack(HYDROGEN, 1000);
        west.chemicalTanks[1] = new ChemicalStack(OXYGEN, 1000);
        north.chemicalTanks[0] = new ChemicalStack(OXYGEN, 1000);
        world.tick(1);
        assertEquals(1000, west.getChemicalInTank(0).getAmount());
        assertEquals(100, east.getChemicalInTank(0).getAmount());
        assertEquals(1000, north.getChemicalInTank(0).getAmount());

        // As in the fluid test, the empty west side is next scheduled 6 ticks after tick 1.
        layout(new ChemicalConduit(50), 1000L);
        world.tick(1);
        assertEquals(1 + 6, node(bundle).getNextRunTime(WEST));
    }
}
