/*
 * Builds a full-screen panel whose options start from the randomizer settings that
 * RandomizerClient reports, lets the player change them, and on confirmation packs them into a
 * StartRunPacket sent through whichever loader client class can be found by name. The constructor
 * copies the client values into screen fields. init lays out the panel and the action button, and
 * rebuildOptionsList turns those fields into a scrolling list of section headers, toggle rows and
 * one cycle row whose lambdas read and write the same fields. Each frame, render paints the panel
 * by hand, draws the list (which records row bounds), draws the button, then picks at most one
 * tooltip from those bounds.
 */
package cobblemon.randomizer.client.gui;

import cobblemon.randomizer.client.RandomizerClient;
import cobblemon.randomizer.network.StartRunPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * Controller screen for the Cobblemon Randomizer.
 * Allows the player to configure options and start a randomized run.
 *
 * This class is loader-agnostic and is used by both Fabric and NeoForge clients.
 */
public class RandomizerConfigScreen extends Screen {
    // Color palette - Purple Glass look
    private static int color(int r, int g, int b, int a) {
        // Packs the channels into one ARGB int with alpha in the top byte; for example color(0, 0,
        // 0, 180) yields 180 << 24. Any alpha of 128 or more makes the int negative, which is
        // still the normal packed form. Channels are not masked, so each argument must already lie
        // in 0-255.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Every palette constant is computed once at class load through color; most are fully opaque
     * so later fills fully cover earlier ones.
     */
    private static final int PANEL_BG = color(20, 15, 28, 255); // Deep Purple/Black panel bg
    private static final int HEADER_BG = color(30, 20, 45, 255); // Dark purple header

    private static final int SECTION_BG = color(28, 22, 40, 255); // Subtle purple section accent

    // Glassmorphism Borders - High Contrast
    private static final int BORDER_COLOR = color(60, 40, 80, 255); // Visible Purple Border
    /**
     * Drawn as the one-pixel inner top edge of the panel, just inside the two-pixel outer border.
     */
    private static final int BORDER_HIGHLIGHT = color(100, 70, 140, 255); // Top/Left highlight

    // Accent colors
    private static final int ACCENT = color(180, 120, 220, 255); // Purple Accent

    /**
     * Shared by the header's vertical accent bar, the left border of section rows and the value
     * text of the cycle row.
     */
    private static final int ACCENT_GOLD = color(220, 180, 100, 255); // For values

    private static final int TEXT_PRIMARY = color(240, 230, 250, 255); // Soft White
    private static final int TEXT_SECONDARY = color(220, 200, 240, 255); // Lavender hint

    private static final int TEXT_DIM = color(120, 100, 140, 255); // Muted Purple
    /**
     * Text color for section titles, drawn with a shadow.
     */
    private static final int SECTION_HEADER = color(200, 160, 240, 255); // Light Purple Headers

    // Toggle state colors
    private static final int COLOR_ON = color(180, 120, 220, 255);

    /**
     * Only the on/off word of a toggle label is tinted, with COLOR_ON or COLOR_OFF, while the
     * option name keeps the button's default text color.
     */
    private static final int COLOR_OFF = color(200, 100, 100, 255);

    // Tooltip colors (purple glassmorphism)
    private static final int TOOLTIP_BG = color(24, 12, 34, 210);
    /**
     * Alphas below 255 let whatever is behind the tooltip show through its fill and borders.
     */
    private static final int TOOLTIP_BORDER = color(132, 86, 194, 220);
    private static final int TOOLTIP_BORDER_DARK = color(86, 48, 138, 255);
    private static final int TOOLTIP_HIGHLIGHT = color(198, 146, 246, 235);
    private static final int TOOLTIP_HIGHLIGHT_SIDE = color(168, 118, 226, 255);
    /**
     * One-pixel translucent black outline drawn first, one pixel outside the tooltip box on each
     * side.
     */
    private static final int TOOLTIP_SHADOW = color(0, 0, 0, 80);

    /**
     * The only constructor shown sets this to null, so onClose hands null to setScreen and the GUI
     * closes instead of returning to another screen.
     */
    private final Screen parent;
    /**
     * Replaced on each rebuild; the previous instance is removed from the screen's widgets before
     * the new one is created.
     */
    private StyledOptionsList optionsList;
    /**
     * Carries the scroll offset from the old list to the new one. Because optionsList is still set
     * when init runs again, the offset is kept then too.
     */
    private double savedScrollAmount = 0;
    /**
     * Set in init and read by render, the footer and header painters, and the tooltip wrap width.
     */
    private int panelX, panelY, panelWidth, panelHeight;

    // Config state - defaults
    // Starters
    private boolean randomStarters = true;
    /**
     * These initializers only hold until the constructor calls loadFromServerSync, which
     * overwrites every option field except typesRandomCount.
     */
    private boolean noLegendaryStarters = true;
    /**
     * Filled from isBasicOnlyStarters, so this row shows the client's basic-only flag under the
     * no-evolved label.
     */
    private boolean noEvolvedStarters = false;
    private boolean randomStarterTypes = false;
    private boolean randomStarterAbilities = false;
    private boolean randomStarterMoves = false;
    // Type Changer (Types)
    private int typesRandomCount = 0;
    // Player Pokemon
    private boolean randomEvolutions = false;
    // Wild Pokemon (Capture)
    private boolean randomWildCaptures = false;
    /**
     * Each wild-Pokemon flag is toggled by its own row in the On Spawn section and passed as-is to
     * the start packet.
     */
    private boolean randomWildTypes = false;
    private boolean randomWildAbilities = false;
    private boolean randomWildMoves = false;
    private boolean randomWildHeldItems = false;
    // Trainer Pokemon
    private boolean randomTrainerSpecies = false;
    /**
     * Each trainer flag is toggled by its own row in the NPC Trainers section and passed as-is to
     * the start packet.
     */
    private boolean randomTrainerTypes = false;
    private boolean randomTrainerAbilities = false;
    private boolean randomTrainerMoves = false;
    private boolean randomTrainerHeldItems = false;
    // Spawns
    private boolean randomSpawns = false;
    /**
     * Its row appears only while randomSpawns is on, but the value is always sent, whichever rows
     * are visible.
     */
    private boolean noLegendarySpawns = true;
    // Generation filter (0 = All, 1-9 = specific generations)
    private int starterGen = 0;

    /**
     * Decides whether row buttons are active, which label and width the footer button gets, and
     * whether pressing it sends a packet or only closes.
     */
    private boolean canEdit = true;

    /**
     * Edit permission and every value are read once here; nothing in this screen re-reads
     * RandomizerClient while it stays open.
     */
    public RandomizerConfigScreen() {
        super(Component.translatable("screen.cobblemon_randomizer.title"));
        this.parent = null;  // No parent screen
        // Read before any widgets exist, because init and rebuildOptionsList pass this flag to
        // every button they create.
        this.canEdit = RandomizerClient.canEdit();

        // Always sync from server so the screen shows the server's current configuration,
        // even if a run is active
        loadFromServerSync();
    }
    
    /**
     * Synchronously loads config values from server via RandomizerClient.
     */
    private void loadFromServerSync() {
        // Sync all config values from RandomizerClient (which gets them from server packet)
        this.randomStarters = RandomizerClient.isRandomStarters();

        this.noLegendaryStarters = RandomizerClient.isNoLegendaryStarters();

        // The client calls this setting basic-only; the screen keeps it in noEvolvedStarters and
        // sends it in that position of the packet.
        this.noEvolvedStarters = RandomizerClient.isBasicOnlyStarters();

        this.randomStarterTypes = RandomizerClient.isRandomStarterTypes();

        this.randomStarterAbilities = RandomizerClient.isRandomStarterAbilities();

        this.randomStarterMoves = RandomizerClient.isRandomStarterMoves();

        this.randomEvolutions = RandomizerClient.isRandomEvolutions();

        this.randomWildCaptures = RandomizerClient.isRandomWildCaptures();

        this.randomWildTypes = RandomizerClient.isRandomWildTypes();

        this.randomWildAbilities = RandomizerClient.isRandomWildAbilities();

        this.randomWildMoves = RandomizerClient.isRandomWildMoves();

        this.randomWildHeldItems = RandomizerClient.isRandomWildHeldItems();

        this.randomTrainerSpecies = RandomizerClient.isRandomTrainerSpecies();

        this.randomTrainerTypes = RandomizerClient.isRandomTrainerTypes();

        this.randomTrainerAbilities = RandomizerClient.isRandomTrainerAbilities();

        this.randomTrainerMoves = RandomizerClient.isRandomTrainerMoves();

        this.randomTrainerHeldItems = RandomizerClient.isRandomTrainerHeldItems();

        this.randomSpawns = RandomizerClient.isRandomSpawns();

        this.noLegendarySpawns = RandomizerClient.isNoLegendarySpawns();

        // Indexes the ten generation keys of the cycle row: 0 shows the all-generations key and
        // 1-9 a single generation. A value of 10 or more has no key and is shown as its digits.
        this.starterGen = RandomizerClient.getStarterGeneration();
    }
    
    /**
     * Runs when the screen opens and again whenever its widgets are rebuilt, recomputing geometry
     * from the current screen size.
     */
    @Override
    protected void init() {
        super.init();
        // Panel width is capped at 360 and otherwise leaves 20 px each side; for a screen 300 wide
        // it is 260, and panelX becomes (300 - 260) / 2 = 20.
        this.panelWidth = Math.min(360, this.width - 40);
        // With panelY fixed at 20, this leaves a 20-pixel margin above and below the panel.
        this.panelHeight = this.height - 40;
        this.panelX = (this.width - this.panelWidth) / 2;
        this.panelY = 20;

        // Built before the action button so the list is registered as a child ahead of it and
        // positioned from the geometry just computed.
        rebuildOptionsList();

        // Action button at bottom: starts the run if editable, otherwise just closes
        int buttonWidth = canEdit ? 120 : 100;
        // A viewer who cannot edit gets a narrower Done button that only closes the screen.
        Component buttonText = canEdit 
            ? Component.translatable("screen.cobblemon_randomizer.start_run") 
            : Component.translatable("screen.cobblemon_randomizer.done");

        // The button sits 32 px above the panel bottom, inside the 45-pixel footer band, and is
        // centred; for panelWidth 360 and width 120 its x is panelX + 120.
        this.addRenderableWidget(new RandomizerStyledButton(
                this.panelX + (this.panelWidth - buttonWidth) / 2,
                this.panelY + this.panelHeight - 32,
                buttonWidth,
                20,
                buttonText,
                button -> {
                    // The packet is built and sent before onClose, while the option fields still
                    // hold the player's choices.
                    if (canEdit) {
                        sendStartRunToServer();
                    }
                    // Closing runs on both paths, so a failure inside sendStartRunToServer
                    // propagates before the screen closes.
                    this.onClose();
                },
                canEdit));
    }

    /**
     * Called from init and from the randomStarters and randomSpawns toggles. It discards the whole
     * list and rebuilds it from the current fields, so conditional rows always match their parent
     * flag.
     */
    private void rebuildOptionsList() {
        if (this.optionsList != null) {
            // The offset must be read before the old list is dropped, since the new list starts at
            // the top.
            savedScrollAmount = this.optionsList.getScrollAmount();
            this.removeWidget(this.optionsList);
        }

        // The list starts just below the header separator and ends where the footer begins; for
        // panelHeight 400 its height is (panelY + 355) - (panelY + 38) = 317.
        int listTop = this.panelY + 38;
        int listBottom = this.panelY + this.panelHeight - 45;
        int listLeft = this.panelX + 10;
        // Ten pixels of inset on each side keep rows clear of the panel's borders and corner
        // accents.
        int listWidth = this.panelWidth - 20;

        // The last argument, 22, is the vertical pitch of every row, section headers included.
        this.optionsList = new StyledOptionsList(
                this.minecraft,
                listWidth,
                listBottom - listTop,
                listTop,
                22);
        // The constructor takes only a top y, so the horizontal position is set separately.
        this.optionsList.setX(listLeft);

        // Section: Starters
        this.optionsList.addSectionHeader("screen.cobblemon_randomizer.section.starters");
        // Its setter rebuilds the list so the generation filter and the other starter rows appear
        // or vanish with this flag.
        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_starters",
                "screen.cobblemon_randomizer.tooltip.random_starters",
                () -> this.randomStarters, v -> {
                    this.randomStarters = v;
                    // Rebuilding from inside a row's click handler replaces the list that holds
                    // that row; the old button only refreshes its own label afterwards.
                    rebuildOptionsList();
                }, canEdit);

        // Starter sub-options exist only while randomStarters is on; hidden values keep their
        // state and are still sent. The cycle row wraps across 10 values whose index matches the
        // key array, so 0 maps to the all-generations key.
        if (this.randomStarters) {
            // Starter Generation Filter
            this.optionsList.addCycle("screen.cobblemon_randomizer.option.starter_generation",
                    "screen.cobblemon_randomizer.tooltip.starter_generation",
                    () -> this.starterGen,
                    v -> this.starterGen = v,
                    10, new String[] {
                    "screen.cobblemon_randomizer.value.all_gens", "screen.cobblemon_randomizer.value.gen_1",
                    "screen.cobblemon_randomizer.value.gen_2", "screen.cobblemon_randomizer.value.gen_3",
                    "screen.cobblemon_randomizer.value.gen_4", "screen.cobblemon_randomizer.value.gen_5",
                    "screen.cobblemon_randomizer.value.gen_6", "screen.cobblemon_randomizer.value.gen_7",
                    "screen.cobblemon_randomizer.value.gen_8", "screen.cobblemon_randomizer.value.gen_9"
            }, canEdit);

            this.optionsList.addToggle("screen.cobblemon_randomizer.option.no_legendary_starters",
                    "screen.cobblemon_randomizer.tooltip.no_legendary_starters",
                    () -> this.noLegendaryStarters, v -> this.noLegendaryStarters = v, canEdit);

            this.optionsList.addToggle("screen.cobblemon_randomizer.option.no_evolved_starters",
                    "screen.cobblemon_randomizer.tooltip.no_evolved_starters",
                    () -> this.noEvolvedStarters, v -> this.noEvolvedStarters = v, canEdit);

            this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_starter_types",
                    "screen.cobblemon_randomizer.tooltip.random_starter_types",
                    () -> this.randomStarterTypes, v -> this.randomStarterTypes = v, canEdit);

            this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_starter_abilities",
                    "screen.cobblemon_randomizer.tooltip.random_starter_abilities",
                    () -> this.randomStarterAbilities, v -> this.randomStarterAbilities = v, canEdit);

            this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_starter_moves",
                    "screen.cobblemon_randomizer.tooltip.random_starter_moves",
                    () -> this.randomStarterMoves, v -> this.randomStarterMoves = v, canEdit);
        }

        // Section: On Spawn (Wild Pokemon)
        this.optionsList.addSectionHeader("screen.cobblemon_randomizer.section.on_spawn");
        // The wild-species row writes randomWildCaptures, the field sent as the capture
        // randomization flag.
        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_wild_species",
                "screen.cobblemon_randomizer.tooltip.random_wild_species",
                () -> this.randomWildCaptures, v -> this.randomWildCaptures = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_wild_types",
                "screen.cobblemon_randomizer.tooltip.random_wild_types",
                () -> this.randomWildTypes, v -> this.randomWildTypes = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_wild_abilities",
                "screen.cobblemon_randomizer.tooltip.random_wild_abilities",
                () -> this.randomWildAbilities, v -> this.randomWildAbilities = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_wild_moves",
                "screen.cobblemon_randomizer.tooltip.random_wild_moves",
                () -> this.randomWildMoves, v -> this.randomWildMoves = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_wild_held_items",
                "screen.cobblemon_randomizer.tooltip.random_wild_held_items",
                () -> this.randomWildHeldItems, v -> this.randomWildHeldItems = v, canEdit);

        // Wild Spawns sub-section (sub-controls only shown when parent enabled)
        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_wild_spawns",
                "screen.cobblemon_randomizer.tooltip.random_wild_spawns",
                () -> this.randomSpawns, v -> {
                    this.randomSpawns = v;
                    // Rebuilt for the same reason as the starter toggle, so the
                    // no-legendary-spawns row tracks this flag.
                    rebuildOptionsList();
                }, canEdit);

        // The only dependent row under wild spawns, placed directly after its parent toggle.
        if (this.randomSpawns) {
            this.optionsList.addToggle("screen.cobblemon_randomizer.option.no_legendary_spawns",
                    "screen.cobblemon_randomizer.tooltip.no_legendary_spawns",
                    () -> this.noLegendarySpawns, v -> this.noLegendarySpawns = v, canEdit);
        }

        // Section: Player Pokemon (Evolutions)
        this.optionsList.addSectionHeader("screen.cobblemon_randomizer.section.player_pokemon");
        // Its own section holds a single toggle, so evolution randomization can be switched on
        // without touching the wild or trainer options.
        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_evolutions",
                "screen.cobblemon_randomizer.tooltip.random_evolutions",
                () -> this.randomEvolutions, v -> this.randomEvolutions = v, canEdit);

        // Section: NPC Trainers
        this.optionsList.addSectionHeader("screen.cobblemon_randomizer.section.npc_trainers");

        // Trainer rows have no parent toggle and are always shown, each bound to one trainer
        // field.
        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_trainer_species",
                "screen.cobblemon_randomizer.tooltip.random_trainer_species",
                () -> this.randomTrainerSpecies, v -> this.randomTrainerSpecies = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_trainer_types",
                "screen.cobblemon_randomizer.tooltip.random_trainer_types",
                () -> this.randomTrainerTypes, v -> this.randomTrainerTypes = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_trainer_abilities",
                "screen.cobblemon_randomizer.tooltip.random_trainer_abilities",
                () -> this.randomTrainerAbilities, v -> this.randomTrainerAbilities = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_trainer_moves",
                "screen.cobblemon_randomizer.tooltip.random_trainer_moves",
                () -> this.randomTrainerMoves, v -> this.randomTrainerMoves = v, canEdit);

        this.optionsList.addToggle("screen.cobblemon_randomizer.option.random_trainer_held_items",
                "screen.cobblemon_randomizer.tooltip.random_trainer_held_items",
                () -> this.randomTrainerHeldItems, v -> this.randomTrainerHeldItems = v, canEdit);

        // Registered with addWidget rather than as a renderable, so the list receives input while
        // render draws it manually between the panel and the tooltips.
        this.addWidget(this.optionsList);
        // Restored only after every entry is added, because the list limits the offset to its
        // content height.
        this.optionsList.setScrollAmount(savedScrollAmount);
    }

    /**
     * Drawing order matters: overlay, panel, header and footer go first, the list next, then the
     * footer button, and the tooltip last so nothing covers it.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dark overlay
        graphics.fill(0, 0, this.width, this.height, color(0, 0, 0, 180));

        // Draw panel
        drawPanel(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);

        // Draw header
        drawHeader(graphics, this.panelX, this.panelY, this.panelWidth);

        // Draw footer
        drawFooter(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);

        // Draw options list (rows it doesn't draw keep no bounds for the tooltips)
        this.optionsList.entries.forEach(entry -> entry.updateBounds(0, 0, -1, -1));
        // Each visible row records its bounds while drawing here; renderTooltips relies on bounds
        // from this call, not the previous frame.
        this.optionsList.render(graphics, mouseX, mouseY, partialTick);

        // Draw buttons
        super.render(graphics, mouseX, mouseY, partialTick);

        // Draw tooltips (using hover info from last render)
        this.optionsList.renderTooltips(graphics, this.font, mouseX, mouseY,
                this.panelX, this.panelY, this.panelWidth, this.panelHeight);
    }

    /**
     * Later fills overdraw earlier ones, so the outer border goes down first, the inner one-pixel
     * edges next, and the 16-pixel corner accents last.
     */
    private void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        // Shadow effect
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, color(0, 0, 0, 100));

        // Main glass background
        graphics.fill(x, y, x + width, y + height, PANEL_BG);

        // Glass effect borders
        // Top highlight
        graphics.fill(x, y, x + width, y + 2, BORDER_COLOR);
        // A lighter one-pixel line under the two-pixel top border.
        graphics.fill(x, y + 2, x + width, y + 3, color(80, 60, 110, 255));
        // Bottom
        graphics.fill(x, y + height - 3, x + width, y + height - 2, color(50, 35, 60, 255));
        // The bottom and right edges use darker tones than the top and left ones.
        graphics.fill(x, y + height - 2, x + width, y + height, color(38, 25, 45, 255));
        // Left
        graphics.fill(x, y, x + 2, y + height, BORDER_COLOR);
        // Right (darker)
        graphics.fill(x + width - 2, y, x + width, y + height, color(38, 25, 45, 255));

        // Inner glass edge
        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
        // The inner left edge is one pixel wide, running from the top inner edge to just above the
        // bottom border.
        graphics.fill(x + 2, y + 2, x + 3, y + height - 2, color(120, 90, 160, 255));

        // Bottom inner
        graphics.fill(x + 3, y + height - 3, x + width - 2, y + height - 2, color(18, 12, 20, 255));
        // Dark inner lines along the bottom and right, one pixel inside the outer edges.
        graphics.fill(x + width - 3, y + 3, x + width - 2, y + height - 2, color(18, 12, 20, 255));

        // Corner reinforcements (Glassmorphism accent)
        int corner = 16;
        // Top-left
        graphics.fill(x + 4, y + 4, x + 4 + corner, y + 5, color(180, 120, 220, 180));
        // Each corner accent is an L of two one-pixel strips, 16 px long, set 4 px in from the
        // panel edge.
        graphics.fill(x + 4, y + 5, x + 5, y + 4 + corner, color(180, 120, 220, 180));
        // Top-right
        graphics.fill(x + width - 4 - corner, y + 4, x + width - 4, y + 5, color(180, 120, 220, 180));
        // The top-right pair mirrors the top-left one along the right edge.
        graphics.fill(x + width - 5, y + 5, x + width - 4, y + 4 + corner, color(180, 120, 220, 180));
        // Bottom-left
        graphics.fill(x + 4, y + height - 5, x + 4 + corner, y + height - 4, color(180, 120, 220, 180));
        // The bottom-left vertical strip runs upward from just above the bottom-left horizontal
        // strip.
        graphics.fill(x + 4, y + height - 4 - corner, x + 5, y + height - 5, color(180, 120, 220, 180));
        // Bottom-right
        graphics.fill(x + width - 4 - corner, y + height - 5, x + width -
                4, y + height - 4, color(180, 120, 220, 180));
        // The bottom-right pair closes the last corner with the same translucent accent.
        graphics.fill(x + width - 5, y + height - 4 - corner, x + width -
                4, y + height - 5, color(180, 120, 220, 180));
    }

    /**
     * The header covers y + 2 to y + 36; two darker bands overwrite its bottom four rows, and the
     * separator below touches the list top at y + 38.
     */
    private void drawHeader(GuiGraphics graphics, int x, int y, int width) {
        // Header background with subtle gradient
        graphics.fill(x + 2, y + 2, x + width - 2, y + 36, HEADER_BG);
        graphics.fill(x + 2, y + 32, x + width - 2, y + 34, color(45, 30, 60, 255));
        graphics.fill(x + 2, y + 34, x + width - 2, y + 36, color(32, 22, 45, 255));

        // The vertical accent bar is drawn relative to this point, occupying x + 7 to x + 11 of
        // the panel.
        int emblemX = x + 15;
        // Small gold accent line on the left
        graphics.fill(emblemX - 8, y + 8, emblemX - 7, y + 30, color(200, 160, 100, 150));
        // A two-pixel opaque gold core flanked by one-pixel translucent gold lines.
        graphics.fill(emblemX - 7, y + 8, emblemX - 5, y + 30, ACCENT_GOLD);
        graphics.fill(emblemX - 5, y + 8, emblemX - 4, y + 30, color(200, 160, 100, 150));

        // Title text
        Component titleText = Component.translatable("screen.cobblemon_randomizer.header_title");
        // The title is drawn with a shadow, two pixels to the right of the accent bar.
        graphics.drawString(this.font, titleText.getString(), x + 17, y + 14, TEXT_PRIMARY, true);

        // Decorative dots on right side
        for (int i = 0; i < 5; i++) {
            // Five 2-pixel dots spaced 5 px apart, starting 30 px from the right edge; alpha rises
            // 100, 120, 140, 160, 180.
            int dotX = x + width - 30 + i * 5;
            graphics.fill(dotX, y + 18, dotX + 2, y + 20, color(180, 120, 220, 100 + i * 20));
        }

        // Header separator line
        graphics.fill(x + 8, y + 36, x + width - 8, y + 37, BORDER_COLOR);
        graphics.fill(x + 8, y + 37, x + width - 8, y + 38, color(15, 12, 20, 255));
        // The bottom line is inset two pixels further than the two above it.
        graphics.fill(x + 10, y + 38, x + width - 10, y + 39, color(100, 70, 130, 100));
    }

    /**
     * footerY equals the list's bottom edge, so the footer starts exactly where the list ends.
     */
    private void drawFooter(GuiGraphics graphics, int x, int y, int width, int height) {
        int footerY = y +
                height - 45;

        // Footer background
        graphics.fill(x + 2, footerY, x + width - 2, y + height - 2, color(15, 22, 18, 220));

        // Footer separator
        graphics.fill(x + 8, footerY, x + width - 8, footerY + 1, color(60, 40, 80, 100));
        // An 80-pixel accent centred on the panel overlays the middle of the separator line.
        graphics.fill(x + width / 2 - 40, footerY, x + width / 2 + 40, footerY + 1, color(180, 120, 220, 100));
    }

    /**
     * Left empty so the default screen background is not drawn over the dim overlay and panel that
     * render paints itself.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * The list gets first chance at wheel events, and only if it does not consume one does the
     * screen's default handling run.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.optionsList.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Because parent is null here, this closes the GUI both from the footer button and from the
     * usual close key.
     */
    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    /**
     * These four small interfaces carry primitive values between row lambdas and screen fields;
     * their names shadow the java.util.function types within this class.
     */
    @FunctionalInterface
    interface BooleanSupplier {
        boolean get();
    }

    @FunctionalInterface
    interface BooleanConsumer {
        void accept(boolean value);
    }

    @FunctionalInterface
    interface IntSupplier {
        int get();
    }

    @FunctionalInterface
    interface IntConsumer {
        void accept(int value);
    }

    /**
     * Custom options list with styled entries.
     */
    private class StyledOptionsList extends ContainerObjectSelectionList<StyledOptionsList.Entry> {
        /**
         * Mirrors every added entry in insertion order. render resets their bounds through it, and
         * renderTooltips scans it from first to last.
         */
        private final List<Entry> entries = new ArrayList<>();

        public StyledOptionsList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, height, y, itemHeight);
        }

        /**
         * Each add method appends to both this mirror and the list's own children in the same
         * order, so the two stay in step.
         */
        public void addSectionHeader(String title) {
            SectionHeaderEntry entry = new SectionHeaderEntry(title);
            entries.add(entry);
            this.addEntry(entry);
        }

        /**
         * enabled is stored on the row and applied to its button when that button is first
         * created.
         */
        public void addToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter,
                boolean enabled) {
            ToggleEntry entry = new ToggleEntry(name, tooltip, getter, setter, enabled);
            entries.add(entry);
            this.addEntry(entry);
        }

        /**
         * maxValues sets the wrap point for the arrows, and valueNames gives the display key for
         * each index below its length.
         */
        public void addCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter,
                int maxValues, String[] valueNames, boolean enabled) {
            CycleEntry entry = new CycleEntry(name, tooltip, getter, setter, maxValues, valueNames, enabled);
            entries.add(entry);
            this.addEntry(entry);
        }

        /**
         * Rows are 14 px narrower than the list to leave room for the scrollbar; for a 340-pixel
         * list they are 326 wide.
         */
        @Override
        public int getRowWidth() {
            return this.width - 14; // Account for scrollbar
        }

        @Override
        protected int getScrollbarPosition() {
            // The scrollbar sits 8 px in from the list's right edge, inside the 14 px freed by
            // getRowWidth.
            return this.getX() + this.width - 8;
        }

        /**
         * Rows start at the list's own left edge, with no centring.
         */
        @Override
        public int getRowLeft() {
            return this.getX();
        }

        /**
         * Renders tooltips for entries that the mouse is hovering over.
         * Called after the screen's widgets are rendered so nothing draws over it.
         */
        public void renderTooltips(GuiGraphics graphics, Font font,
                int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
            // The visible band runs from the list's y for its full height, the same region that
            // rows are clipped to.
            int listTop = this.getY();
            int listBottom = listTop + this.getHeight();

            // A row qualifies when its recorded top lies inside the band, its bottom overflows by
            // at most 5 px, and it has a tooltip. Rows reset to (0, 0, -1, -1) in render can never
            // match, since no x satisfies x >= 0 and x <= -1.
            for (Entry entry : entries) {
                // Check each entry's bounds
                boolean withinListBounds = entry.lastTop >= listTop
                        && entry.lastTop + entry.lastHeight <= listBottom + 5;
                boolean isMouseOver = entry.isMouseOver(mouseX, mouseY);
                // Section headers pass an empty tooltip key, so they are always skipped here.
                boolean hasTooltip = !entry.tooltip.isEmpty();

                if (withinListBounds && isMouseOver && hasTooltip) {
                    // Check if mouse is over a button (don't show entry tooltip for buttons)
                    boolean overButton = false;
                    // For the cycle row, hovering an arrow suppresses the tooltip; hovering the
                    // middle value button still shows it.
                    if (entry instanceof CycleEntry cycleEntry) {
                        overButton = (cycleEntry.leftButton != null && cycleEntry.leftButton.isMouseOver(mouseX, mouseY)) ||
                                (cycleEntry.rightButton != null && cycleEntry.rightButton.isMouseOver(mouseX, mouseY));
                    }

                    if (!overButton) {
                        Component tooltipText = Component.translatable(entry.tooltip);
                        renderStyledTooltip(graphics, font, tooltipText, mouseX, mouseY);
                        // The first qualifying row in list order wins, so overlapping bounds never
                        // stack tooltips.
                        break; // Only show one tooltip
                    }
                }
            }
        }

        /**
         * Wraps the text to at most 220 px, or panelWidth - 40 if smaller; for a 200-pixel panel
         * that is 160. The box is then sized and centred around the text.
         */
        private void renderStyledTooltip(GuiGraphics graphics, Font font,
                Component text, int mouseX, int mouseY) {
            List<FormattedCharSequence> lines = font.split(text, Math.min(220, RandomizerConfigScreen.this.panelWidth - 40));

            // Nothing is drawn for text that wraps to no lines.
            if (lines.isEmpty())
                return;

            // Calculate tooltip dimensions
            int maxWidth = 0;
            for (FormattedCharSequence line : lines) {
                // The box is as wide as the longest wrapped line.
                maxWidth = Math.max(maxWidth, font.width(line));
            }

            int paddingX = 7;
            int paddingY = 4;
            int lineSpacing = 1;
            int lineHeight = font.lineHeight + lineSpacing;
            // Spacing is added only between lines; with a 9-pixel font line and 3 lines, content
            // is 27 + 2 = 29 and the box is 29 + 8 = 37 tall.
            int contentHeight = lines.size() * font.lineHeight + Math.max(0, lines.size() - 1) * lineSpacing;
            int tooltipWidth = maxWidth + paddingX * 2;
            int tooltipHeight = contentHeight + paddingY * 2;

            // Position tooltip above cursor, keep on screen
            int tooltipX = mouseX - tooltipWidth / 2;
            // The default spot is centred on the cursor and 10 px above it.
            int tooltipY = mouseY - tooltipHeight - 10;

            // Keep on screen horizontally
            int minX = 4;
            // Keeps a 4-pixel margin on the right; on a 427-wide screen a 150-wide tooltip gets
            // maxX 273, so a cursor at 400 yields x = 273, not 325. If the tooltip were wider than
            // the screen, maxX would fall below minX and the outer max would pin it at 4.
            int maxX = RandomizerConfigScreen.this.width - tooltipWidth - 4;
            int minY = 4;
            tooltipX = Math.max(minX, Math.min(tooltipX, maxX));

            // If would go off top, put below cursor
            if (tooltipY < minY) {
                // When there is no room above, the tooltip moves 10 px below the cursor, but never
                // lower than 4 px above the screen bottom.
                tooltipY = Math.min(RandomizerConfigScreen.this.height - tooltipHeight - 4, mouseY + 10);
            }

            graphics.pose().pushPose();
            // Lifting the z level to 400 puts the tooltip in front of widgets already drawn this
            // frame; the matching pop at the end restores the pose.
            graphics.pose().translate(0, 0, 400); // Ensure tooltip is above background/buttons

            // Shadow
            graphics.fill(tooltipX - 1, tooltipY - 1, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1,
                    TOOLTIP_SHADOW);

            // Glassmorphism background
            graphics.fill(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight,
                    TOOLTIP_BG);

            // Glass border
            // Top highlight
            graphics.fill(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + 1, TOOLTIP_BORDER);
            // Bottom shadow
            graphics.fill(tooltipX, tooltipY + tooltipHeight - 1, tooltipX + tooltipWidth,
                    tooltipY + tooltipHeight, TOOLTIP_BORDER_DARK);
            // Left edge
            graphics.fill(tooltipX, tooltipY, tooltipX + 1, tooltipY + tooltipHeight, TOOLTIP_BORDER);
            // Right edge
            graphics.fill(tooltipX + tooltipWidth - 1, tooltipY, tooltipX +
                    tooltipWidth, tooltipY + tooltipHeight, TOOLTIP_BORDER_DARK);

            // Inner highlight (glass effect top)
            graphics.fill(tooltipX + 1, tooltipY + 1, tooltipX + tooltipWidth -
                    1, tooltipY + 2, TOOLTIP_HIGHLIGHT);
            // A one-pixel brighter strip on the inner left side pairs with the inner top
            // highlight.
            graphics.fill(tooltipX + 1, tooltipY + 1, tooltipX + 2, tooltipY +
                    tooltipHeight - 1, TOOLTIP_HIGHLIGHT_SIDE);

            // Text - vertically centered with line spacing
            int textStartY = tooltipY + (tooltipHeight - contentHeight) / 2;
            for (int i = 0; i < lines.size(); i++) {
                FormattedCharSequence line = lines.get(i);
                int lineWidth = font.width(line);
                // Each line is centred on its own within the box, so shorter lines sit in the
                // middle.
                int lineX = tooltipX + (tooltipWidth - lineWidth) / 2;
                // Lines step down by lineHeight, which includes the one-pixel spacing counted in
                // contentHeight.
                graphics.drawString(font, line, lineX, textStartY + i * lineHeight, TEXT_PRIMARY, false);
            }

            // Must pair with the pushPose above, or later drawing keeps the raised z and
            // translation.
            graphics.pose().popPose();
        }

        /**
         * Left empty so the panel fill drawn by the screen shows behind the rows.
         */
        @Override
        protected void renderListBackground(GuiGraphics graphics) {
            // No background drawn here - parent panel handles it
        }

        /**
         * Left empty so no default separator lines are drawn over the header and footer edges.
         */
        @Override
        protected void renderListSeparators(GuiGraphics graphics) {
            // No separators - we style entries individually
        }

        // Entry types
        private abstract class Entry extends ContainerObjectSelectionList.Entry<Entry> {
            /**
             * Translation key of the label; for section headers it is the title key.
             */
            protected final String name;
            /**
             * Translation key shown on hover; an empty string marks a row without a tooltip.
             */
            protected final String tooltip;
            /**
             * Bounds from the row's most recent render, which render resets each frame before the
             * list draws.
             */
            protected int lastTop, lastLeft, lastWidth, lastHeight;

            public Entry(String name, String tooltip) {
                this.name = name;
                this.tooltip = tooltip;
            }

            protected void updateBounds(int top, int left, int width, int height) {
                this.lastTop = top;
                this.lastLeft = left;
                this.lastWidth = width;
                this.lastHeight = height;
            }

            /**
             * Both ends are inclusive, so a row at left 10 and width 326 counts the cursor from x
             * = 10 through x = 336.
             */
            public boolean isMouseOver(int mouseX, int mouseY) {
                return mouseX >= lastLeft && mouseX <= lastLeft + lastWidth
                        && mouseY >= lastTop && mouseY <= lastTop + lastHeight;
            }
        }

        /**
         * A header only paints; it records no bounds and has no children, so it takes no clicks
         * and shows no tooltip.
         */
        private class SectionHeaderEntry extends Entry {
            public SectionHeaderEntry(String name) {
                super(name, "");
            }

            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovered, float partialTick) {
                // Section divider line
                graphics.fill(left - 2, top + 3, left + width + 2, top + height - 3, color(45, 38, 25, 200));
                // Left accent border (gold)
                graphics.fill(left - 2, top + 3, left + 1, top + height - 3, ACCENT_GOLD);
                // A second, slightly transparent gold strip widens the left accent to five pixels.
                graphics.fill(left + 1, top + 3, left + 3, top + height - 3, color(200, 160, 90, 200));
                // Top highlight
                graphics.fill(left + 3, top + 3, left + width + 2, top + 4, color(220, 180, 100, 150));
                // Bottom shadow
                graphics.fill(left + 3, top + height - 4, left + width + 2, top + height - 3, color(160, 130, 70, 100));

                // Section title with accent arrow (no uppercase, no underline)
                String titleText = Component.translatable(name).getString();
                // The arrow is a literal prefix, not translated with the title.
                String arrow = "▸ ";
                int titleX = left + 8;
                // Centres text about 8 px tall; a row height of 18 puts it at top + 5.
                int titleY = top + (height - 8) / 2;

                graphics.drawString(RandomizerConfigScreen.this.font,
                        arrow + titleText,
                        titleX, titleY, SECTION_HEADER, true);

                // Decorative accent at right
                graphics.fill(left + width - 6, top + height / 2 - 1,
                        left + width - 4, top + height / 2 + 1, color(220, 180, 100, 180));
                // Two small gold squares near the right end, the outer one more opaque.
                graphics.fill(left + width - 10, top + height / 2 - 1,
                        left + width - 8, top + height / 2 + 1, color(220, 180, 100, 120));
            }

            @Override
            public List<? extends GuiEventListener> children() {
                // An empty list means the header never takes focus or receives clicks.
                return List.of();
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return List.of();
            }
        }

        /**
         * A single full-width button whose label shows the option name and its current on/off
         * state.
         */
        private class ToggleEntry extends Entry {
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            private final boolean enabled;
            /**
             * Created on first render, because the row's position is only known then; later frames
             * only move it.
             */
            private Button button;

            public ToggleEntry(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter,
                    boolean enabled) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
                this.enabled = enabled;
            }

            /**
             * Rebuilt from the getter on each call, so the label always reflects the current field
             * value.
             */
            private Component getButtonText() {
                boolean value = getter.get();
                MutableComponent label = Component.translatable(this.name)
                        .append(Component.translatable("screen.cobblemon_randomizer.separator"));
                // Color only the on/off value
                MutableComponent valueComponent = Component
                        .translatable(value
                                ? "screen.cobblemon_randomizer.toggle.on"
                                : "screen.cobblemon_randomizer.toggle.off")
                        .withStyle(s -> s.withColor(value ? COLOR_ON : COLOR_OFF));
                // Result is name, separator, then the colored on/off word.
                return label.append(valueComponent);
            }

            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovered, float partialTick) {
                // Bounds are recorded before drawing so renderTooltips sees this frame's position.
                updateBounds(top, left, width, height);

                if (button == null) {
                    button = new RandomizerStyledButton(
                            left, top, width, height - 2,
                            getButtonText(),
                            btn -> {
                                // enabled is checked inside the callback too, so a disabled row
                                // never changes its field.
                                if (enabled) {
                                    setter.accept(!getter.get());
                                    btn.setMessage(getButtonText());
                                }
                            });
                    // An inactive button is drawn in its disabled style and does not respond to
                    // clicks.
                    button.active = enabled;
                } else {
                    button.setX(left);
                    button.setY(top);
                    button.setWidth(width);
                    // The label is refreshed every frame, but width is updated while height stays
                    // as first created.
                    button.setMessage(getButtonText());
                }
                button.render(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends GuiEventListener> children() {
                // Until the first render there is no button, so the row ignores input and
                // narration.
                return button != null ? List.of(button) : List.of();
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return button != null ? List.of(button) : List.of();
            }

            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                // Only handle click if it's over the button itself
                if (button != null && button.isMouseOver(mouseX, mouseY)) {
                    return button.mouseClicked(mouseX, mouseY, mouseButton);
                }
                // Don't trigger on clicks outside the button (label area)
                return false;
            }
        }

        /**
         * Three buttons in one row: a 20-pixel left arrow, a value label, and a 20-pixel right
         * arrow, with 2-pixel gaps between.
         */
        private class CycleEntry extends Entry {
            private final IntSupplier getter;
            private final IntConsumer setter;
            private final int maxValues;
            private final String[] valueNames;
            private final boolean enabled;
            /**
             * Package-visible so renderTooltips can test the arrows and suppress the row tooltip
             * over them.
             */
            Button leftButton;
            Button valueButton;
            Button rightButton;
            public CycleEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter,
                    int maxValues, String[] valueNames, boolean enabled) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
                this.maxValues = maxValues;
                this.valueNames = valueNames;
                this.enabled = enabled;
            }

            private Component getValueText() {
                int value = getter.get();
                // Values below the key count map to their key; for example 3 gives the
                // third-generation key.
                String valueKey = value < valueNames.length ? valueNames[value] : String.valueOf(value);
                // Use translatable key so it resolves on client
                return Component.translatable(name)
                        .append(Component.translatable("screen.cobblemon_randomizer.separator"))
                        .append(Component.translatable(valueKey).withStyle(s -> s.withColor(ACCENT_GOLD)));
            }

            /**
             * For width 326 the value button is 326 - 40 - 4 = 282 wide and the right arrow starts
             * at left + 306.
             */
            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovered, float partialTick) {
                updateBounds(top, left, width, height);

                int btnWidth = 20;
                int valueWidth = width - btnWidth * 2 - 4;

                if (this.leftButton == null) {
                    this.leftButton = new RandomizerStyledButton(
                            left, top, btnWidth, height - 2,
                            Component.translatable("screen.cobblemon_randomizer.cycle.left"),
                            btn -> {
                                if (enabled) {
                                    // Stepping down from 0 wraps to maxValues - 1, which is 9 for
                                    // the generation filter.
                                    int newVal = getter.get() - 1;
                                    if (newVal < 0)
                                        newVal = maxValues - 1;
                                    setter.accept(newVal);
                                    // The value button is refreshed at once, without waiting for
                                    // the next frame.
                                    this.valueButton.setMessage(getValueText());
                                }
                            });
                    this.leftButton.active = enabled;

                    this.valueButton = new RandomizerStyledButton(
                            left + btnWidth + 2, top, valueWidth, height - 2,
                            getValueText(),
                            btn -> {
                            });
                    // Inactive so it only displays the value; clicks go to the arrows.
                    this.valueButton.active = false;

                    this.rightButton = new RandomizerStyledButton(
                            left + btnWidth + valueWidth + 4, top, btnWidth, height - 2,
                            Component.translatable("screen.cobblemon_randomizer.cycle.right"),
                            btn -> {
                                if (enabled) {
                                    // Stepping up from maxValues - 1 wraps back to 0.
                                    int newVal = getter.get() + 1;
                                    if (newVal >= maxValues)
                                        newVal = 0;
                                    setter.accept(newVal);
                                    this.valueButton.setMessage(getValueText());
                                }
                            });
                    this.rightButton.active = enabled;
                } else {
                    // Update positions
                    this.leftButton.setX(left);
                    this.leftButton.setY(top);
                    this.valueButton.setX(left + btnWidth + 2);
                    this.valueButton.setY(top);
                    this.valueButton.setWidth(valueWidth);
                    // Refreshed every frame so the label follows the field even when something
                    // else has changed it.
                    this.valueButton.setMessage(getValueText());
                    // The right arrow's x depends on valueWidth, so it moves whenever the row
                    // width changes.
                    this.rightButton.setX(left + btnWidth + valueWidth + 4);
                    this.rightButton.setY(top);
                }

                // Render all three widgets
                this.leftButton.render(graphics, mouseX, mouseY, partialTick);
                this.valueButton.render(graphics, mouseX, mouseY, partialTick);
                this.rightButton.render(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends GuiEventListener> children() {
                // All three buttons are created together, so checking leftButton alone is enough.
                return leftButton != null ? List.of(leftButton, valueButton, rightButton) : List.of();
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return leftButton != null ? List.of(leftButton, valueButton, rightButton) : List.of();
            }

            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                // Delegate to the arrow buttons individually
                if (leftButton != null && leftButton.isMouseOver(mouseX, mouseY)) {
                    return leftButton.mouseClicked(mouseX, mouseY, mouseButton);
                }
                // The value button is never checked here, so a click on it returns false.
                if (rightButton != null && rightButton.isMouseOver(mouseX, mouseY)) {
                    return rightButton.mouseClicked(mouseX, mouseY, mouseButton);
                }
                // Don't trigger on clicks over the label/value text area
                return false;
            }
        }
    }
    
    /**
     * Sends the start run packet to the server.
     * Uses reflection to call the appropriate platform-specific method.
     */
    private void sendStartRunToServer() {
        // Arguments are positional and must follow the StartRunPacket constructor's parameter
        // order exactly; several neighbouring parameters are booleans, so a swap would still
        // compile.
        StartRunPacket packet = new StartRunPacket(
            randomStarters, typesRandomCount, randomEvolutions,
            randomWildCaptures, randomWildTypes, randomWildAbilities, randomWildMoves, randomWildHeldItems,
            randomTrainerSpecies, randomTrainerTypes, randomTrainerAbilities, randomTrainerMoves, randomTrainerHeldItems, randomSpawns,
            starterGen, noLegendaryStarters, noEvolvedStarters, noLegendarySpawns, randomStarterTypes, randomStarterAbilities, randomStarterMoves);

        // The Fabric client class is looked up by name and its static sendStartRunPacket is
        // invoked with a null receiver.
        try {
            // Try Fabric first
            Class<?> fabricClient = Class.forName("cobblemon.randomizer.fabric.client.CobblemonRandomizerFabricClient");
            fabricClient.getMethod("sendStartRunPacket", StartRunPacket.class)
                .invoke(null, packet);
        } catch (Exception e) {
            // Any exception from the first attempt, including one thrown inside the invoked
            // method, leads to the NeoForge attempt.
            try {
                // Fall back to NeoForge
                Class<?> neoforgeClient = Class.forName("cobblemon.randomizer.neoforge.client.CobblemonRandomizerNeoForgeClient");
                neoforgeClient.getMethod("sendStartRunPacket", StartRunPacket.class)
                    .invoke(null, packet);
            } catch (Exception ex) {
                // If both attempts fail, only the second failure is kept as the cause; the first
                // is discarded.
                throw new RuntimeException("Failed to send start run packet", ex);
            }
        }
    }
}
